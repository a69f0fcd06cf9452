/*
 * Binds a list of keyboard keys to RecyclerView rows and picks one of four row layouts for each
 * key from its KeyType. getItemViewType returns the type's ordinal. onCreateViewHolder turns that
 * ordinal back into a KeyType to inflate the matching layout and holder. onBindViewHolder then
 * casts the holder to the class chosen from the item at the same position. Two adapter-wide flags
 * shape every bind: enabled disables and dims the ordinary keys, and showSpecial shows or hides
 * keys marked special. Both setters rebind every row in place with a payload instead of replacing
 * the list.
 */
package app.keyboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.calc.keyboard.ImageKey;
import app.calc.keyboard.Key;
import app.calc.keyboard.KeyKind;
import app.calc.keyboard.KeyType;
import app.calc.keyboard.LabeledKey;

import java.util.List;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemAdapter;

public class KeyboardAdapter extends ItemAdapter {

    /**
     * Held by reference, not copied; rows read it at bind time, so its size and order must match
     * what the RecyclerView was last told.
     */
    private List<Key> items;
    /**
     * Starts true; it is applied to Button and Image rows only, while ImageSpecial and
     * ButtonSpecial rows ignore it.
     */
    private boolean enabled = true;
    /**
     * Starts false, so keys whose isSpecial() is true begin hidden (GONE) until
     * setShowSpecial(true) is called.
     */
    private boolean showSpecial = false;
    // Rebinds the keys in place, so a key tapped before the next layout still knows its position.
    private static final Object KEYS_STATE = "state";

    public KeyboardAdapter(List<Key> items) {
        this.items=items;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The guard skips redundant rebinds: calling setShowSpecial(false) on a fresh adapter changes
     * nothing and notifies nothing.
     */
    public void setShowSpecial(boolean showSpecial) {
        if (this.showSpecial != showSpecial) {
            this.showSpecial = showSpecial;
            notifyItemRangeChanged(0, getItemCount(), KEYS_STATE);
        }
    }

    /**
     * Unlike setShowSpecial, this notifies on every call, even when the value is unchanged; the
     * range 0..getItemCount() covers every key.
     */
    public void setEnabled2(boolean enabled) {
        this.enabled = enabled;
        notifyItemRangeChanged(0, getItemCount(), KEYS_STATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        // viewType is the ordinal produced by getItemViewType, so values()[viewType] recovers the
        // same KeyType; a value outside the enum's range would throw
        // ArrayIndexOutOfBoundsException.
        KeyType type = KeyType.values()[viewType];
        switch (type) {

            case Button: {
                // create a new view
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.keyboard_text_list_row, viewGroup, false);

                KeyboardButtonViewHolder viewHolder = new KeyboardButtonViewHolder(itemView, listener);
                return viewHolder;
            }

            case Image: {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.keyboard_image_list_row, viewGroup, false);

                KeyboardImageViewHolder viewHolder = new KeyboardImageViewHolder(itemView, listener);
                return viewHolder;
            }


            case ImageSpecial: {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.keyboard_special_list_row, viewGroup, false);

                KeyboardImageSpecialViewHolder viewHolder = new KeyboardImageSpecialViewHolder(itemView, listener);
                return viewHolder;
            }

            case ButtonSpecial: {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.keyboard_special_text_list_row, viewGroup, false);

                KeyboardButtonSpecialViewHolder viewHolder = new KeyboardButtonSpecialViewHolder(itemView, listener);
                return viewHolder;
            }

        }
        // Reached only when the KeyType has no case in the switch above.
        return new KeyboardButtonViewHolder(null, this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The type is read from the item, not the holder; it must agree with getItemViewType for
        // the casts below to succeed.
        KeyType type = items.get(position).getType();


        switch (type) {

            case Button:

                KeyboardButtonViewHolder buttonHolder = (KeyboardButtonViewHolder) viewHolder;
                Key keystroke = items.get(position);

                // Button items must be LabeledKey instances, or this cast throws
                // ClassCastException.
                buttonHolder.getButtonView().setText(((LabeledKey) items.get(position)).getLabel());
                // Only the Number category gets the number color; every other category gets the
                // standard color.
                if (keystroke.getCategory() == KeyKind.Number)
                    buttonHolder.getLayout().setBackgroundResource(R.color.colorKeyboardNumber);
                else
                    buttonHolder.getLayout().setBackgroundResource(R.color.colorKeyboardStandard);

                buttonHolder.getLayout().setEnabled(enabled);
                buttonHolder.getButtonView().setEnabled(enabled);

                // For special keys, showSpecial decides visibility and enabled state, overriding
                // the adapter-wide flag set just above.
                if (keystroke.isSpecial()) {
                    buttonHolder.getButtonView().setVisibility ( showSpecial ? View.VISIBLE : View.GONE);
                    buttonHolder.getButtonView().setEnabled(showSpecial);
                    buttonHolder.getLayout().setEnabled(showSpecial);
                }
                else {
                    // Resets visibility because a recycled holder may have been set to GONE while
                    // it showed a hidden special key.
                    buttonHolder.getButtonView().setVisibility( View.VISIBLE);
                }


                break;
            case Image:
                KeyboardImageViewHolder imageHolder = (KeyboardImageViewHolder) viewHolder;
                // Image items must be ImageKey instances for this cast.
                ImageKey imageKeystroke = (ImageKey)items.get(position);

                // An id of -1 means no icon; clearing the drawable stops a recycled holder from
                // keeping the previous key's icon.
                if (imageKeystroke.getImageId() != -1) {
                    imageHolder.getImageView().setImageResource(imageKeystroke.getImageId());
                } else {
                    imageHolder.getImageView().setImageDrawable(null);
                }
                if (imageKeystroke.getCategory() == KeyKind.Number)
                    imageHolder.getLayout().setBackgroundResource(R.color.colorKeyboardNumber);
                else
                    imageHolder.getLayout().setBackgroundResource(R.color.colorKeyboardStandard);

                imageHolder.getImageView().setEnabled(enabled);
                imageHolder.getLayout().setEnabled(enabled);

                // Disabled image keys are drawn at 20% opacity, and enabling them restores full
                // opacity.
                if (!enabled)
                    imageHolder.getImageView().setAlpha(0.2f);
                else
                    imageHolder.getImageView().setAlpha(1f);


                break;

            // ImageSpecial rows only get their icon; no background, enabled flag or showSpecial
            // rule is applied to them.
            case ImageSpecial:
                KeyboardImageSpecialViewHolder imageSpecialHolder = (KeyboardImageSpecialViewHolder) viewHolder;
                ImageKey imageSpecialKeystroke = (ImageKey)items.get(position);

                if (imageSpecialKeystroke.getImageId() != -1) {
                    imageSpecialHolder.getImageView().setImageResource(imageSpecialKeystroke.getImageId());
                } else {
                    imageSpecialHolder.getImageView().setImageDrawable(null);
                }


                break;

            case ButtonSpecial:

                KeyboardButtonSpecialViewHolder buttonSpecialHolder = (KeyboardButtonSpecialViewHolder) viewHolder;
                // ButtonSpecial items must be LabeledKey instances for this cast.
                LabeledKey text2Keystroke = (LabeledKey)items.get(position);

                buttonSpecialHolder.getButtonView().setText(text2Keystroke.getLabel());

                // Special text keys follow showSpecial only when isSpecial() is true. The
                // adapter-wide enabled flag is not applied here.
                if (text2Keystroke.isSpecial()) {
                    buttonSpecialHolder.getButtonView().setVisibility ( showSpecial ? View.VISIBLE : View.GONE);
                    buttonSpecialHolder.getButtonView().setEnabled(showSpecial);
                    buttonSpecialHolder.getLayout().setEnabled(showSpecial);
                }
                else {
                    // Non-special keys are made visible and enabled again, because a recycled
                    // holder may have been hidden or disabled for a special key.
                    buttonSpecialHolder.getButtonView().setVisibility(View.VISIBLE);
                    buttonSpecialHolder.getButtonView().setEnabled(true);
                    buttonSpecialHolder.getLayout().setEnabled(true);
                }


                break;

        }

    }

    @Override

    public int getItemViewType(int position) {

        // The ordinal must stay in step with KeyType.values()[viewType] in onCreateViewHolder.
        return items.get(position).getType().ordinal();
    }
}
