#!/usr/bin/env bash
# Unpacks the AARs' classes into target/classes, links the app's and the AARs' resources with aapt2,
# and writes R.java and the resource table (with src/main/assets) that Robolectric loads. The ids that app/res/* and
# app/resources/compat/* write as numbers keep those numbers (aapt2 --stable-ids).
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/flat $t/generated-sources/r $t/test-classes/com/android/tools
links=() packages=()
for file in $t/aar/*.aar; do
  aar=$t/aar/$(basename "$file" .aar)
  rm -rf "$aar"; unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $t/classes
  if [ -d "$aar/res" ]; then
    n=$(basename "$aar")
    aapt2 compile --dir "$aar/res" -o $t/flat/$n.zip
    links+=(-R $t/flat/$n.zip)
  fi
  [ -s "$aar/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
done
# name = 2131xxxxxx; in those classes: 0x7f07 drawables, 0x7f08 ids, 0x7f0b layouts
cat src/main/java/app/res/*/*.java src/main/java/app/resources/compat/*.java |
  sed -n 's/.*int \([A-Za-z0-9_]*\) = \(21[0-9]*\);.*/\1 \2/p' | sort -u |
  while read -r name id; do
    case $(printf '%x' "$id") in
      7f07*) type=drawable ;; 7f08*) type=id ;; 7f0b*) type=layout ;; *) continue ;;
    esac
    printf 'main.common.mathlab.pro:%s/%s = 0x%x\n' $type "$name" "$id"
  done > $t/stable-ids.txt
rm -f $t/flat/app.zip
aapt2 compile --dir src/main/res -o $t/flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${links[@]}" $t/flat/app.zip --java $t/generated-sources/r --stable-ids $t/stable-ids.txt \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -A src/main/assets -o $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=main.common.mathlab.pro
EOT
