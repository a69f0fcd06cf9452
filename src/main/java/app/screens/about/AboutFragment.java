package app.screens.about;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.screens.FragmentType;
import app.screens.Screen;

import app.entitlement.AppPreferences;
import app.i18n.Translator;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.BaseFragment;
import nan.mathstudio.step.EditionGate;

public class AboutFragment extends BaseFragment {

    /**
     * Assigned only in onCreateView, so they stay null until the view has been created.
     */
    private TextView descriptionView, copyrightsView, contactView, versionView;
    private ImageView applicationImage;

    public AboutFragment() {
        title = Translator.translate("O programie");
        actionProvider = Screen.About;
        helpProvider = FragmentType.MainFragment;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null root, so the view is not attached here; returning it is what makes
        // it the fragment's view.
        View view = inflater.inflate(R.layout.about_fragment, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.main_layout);
        descriptionView = (TextView) view.findViewById(R.id.description);
        // Built as HTML so Html.fromHtml can turn each br into a line break and each b into bold;
        // for example, the two br after the first sentence leave one blank line before the studio
        // lines.
        String description = Translator.translate("Używasz aplikacji na własne ryzyko.") + "<br><br>";
        description += "<b>Example Studio</b>" + Translator.translate(" nie ponosi odpowiedzialności za szkody wynikłe z korzystania z aplikacji.") + "<br>";
        description += "<b>Example Studio</b>" + Translator.translate(" nie odpowiada za poprawność i kompletność obliczeń.");
        descriptionView.setText(Html.fromHtml(description));
        copyrightsView = (TextView)view.findViewById(R.id.copyrights);
        String copyrights = Translator.translate("Copyright © NaN Solvers") + "<br>";
        copyrights += Translator.translate("Wszelkie prawa zastrzeżone.");
        copyrightsView.setText(Html.fromHtml(copyrights));
        // Plain setText without fromHtml, so any tags in this translation would show literally.
        contactView = (TextView)view.findViewById(R.id.contact);
        contactView.setText(Translator.translate("Kontakt z nami"));
        versionView = (TextView)view.findViewById(R.id.version);
        // Shows the translated word, one space, then the version AppPreferences reports for getContext().
        versionView.setText(Translator.translate("Wersja") + " " + AppPreferences.getAppVersion(getContext()));
        applicationImage = (ImageView) view.findViewById(R.id.application_image);
        applicationImage.setImageResource(EditionGate.getIconResId());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the super call removes whatever items were added before it, so this
        // screen shows an empty options menu.
        menu.clear();
    }

}
