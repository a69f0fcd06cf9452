/*
 * Builds a right-aligned horizontal strip of image buttons, one per entry of the array given to
 * the constructor and in that order, and reports taps to a single registered listener. The
 * constructor runs addButtons, which calls addButton for each type. addButton creates the button
 * with its drawable and padding, wires a click handler and adds the view. Every handler funnels
 * into onButtonClicked, which forwards only the button's type to the listener. setListener can be
 * called at any time after construction, and taps before that are dropped.
 */
package app.tutorial;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.core.PaintFactory;
import main.common.mathlab.pro.R;

public class ButtonBar extends LinearLayout {
    /**
     * Instance initializers run after super(context) and before the constructor body, so both
     * paddings are ready when addButtons runs; every button gets these same four padding values.
     */
    private final int horizontalPadding = PaintFactory.scaleToPixels(5);
    private final int verticalPadding = PaintFactory.scaleToPixels(3);

    /**
     * Left null until setListener is called; onButtonClicked checks for null, so an unset listener
     * just swallows clicks.
     */
    private ButtonListener listener;
    private Context context;
    private ImageButton clearAllButton;
    private ImageButton formulasButton;
    private ImageButton informationButton;
    private ImageButton cartButton;
    private ImageButton rateButton;

    /**
     * Button order on screen follows typesToAdd exactly. An empty array gives an empty bar, and a
     * repeated type gives one button per occurrence, each reporting the same type.
     */
    public ButtonBar(Context context, ButtonType[] typesToAdd) {
        super(context);

        this.context = context;

        // Right gravity packs the buttons against the trailing edge when the bar is wider than its
        // contents.
        setGravity(Gravity.RIGHT);
        addButtons(typesToAdd);
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    private void addButtons(ButtonType[] typesToAdd) {
        for (ButtonType type : typesToAdd) {
            addButton(type);
        }
    }

    /**
     * Each case builds one button; a type with no case here, such as Custom, adds nothing. For the
     * first five types the new button is also stored in a field, so a repeated type overwrites the
     * field while both buttons stay in the layout.
     */
    private void addButton(final ButtonType type) {
        switch (type) {
            case ClearAll:
                clearAllButton = new ImageButton(context);
                clearAllButton.setImageResource(R.drawable.button_clear_all);

                clearAllButton.setClickable(true);
                // Removing the background leaves only the drawable visible, with the padding as
                // its touch margin.
                clearAllButton.setBackgroundDrawable(null);
                clearAllButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                // The anonymous listener captures the final parameter type, so each button always
                // reports the type it was built for, whatever later calls do.
                clearAllButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(type, clearAllButton);
                    }
                });

                addView(clearAllButton);
                break;
            case Formulas:
                formulasButton = new ImageButton(context);
                formulasButton.setImageResource(R.drawable.button_formulas);

                formulasButton.setBackgroundDrawable(null);
                formulasButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                formulasButton.setClickable(true);

                formulasButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(type, formulasButton);
                    }
                });

                addView(formulasButton);
                break;
            case Information:
                informationButton = new ImageButton(context);
                informationButton.setImageResource(R.drawable.button_information);
                informationButton.setBackgroundDrawable(null);
                informationButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                informationButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(type, informationButton);
                    }
                });

                addView(informationButton);
                break;
            case Cart:
                cartButton = new ImageButton(context);
                cartButton.setImageResource(R.drawable.button_cart);

                cartButton.setBackgroundDrawable(null);
                cartButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                cartButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(type, cartButton);
                    }
                });

                addView(cartButton);
                break;
            case Rate:
                rateButton = new ImageButton(context);
                rateButton.setImageResource(R.drawable.button_rate);
                rateButton.setBackgroundDrawable(null);
                rateButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                rateButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(type, rateButton);
                    }
                });

                addView(rateButton);
                break;
            // Pro, Settings, Facebook and WhatsNew keep their button in a block-scoped final local
            // rather than a field, so the bar keeps no reference to them beyond its child list.
            case Pro: {
                final ImageButton button = new ImageButton(context);
                button.setImageResource(R.drawable.button_pro);

                button.setBackgroundDrawable(null);
                button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(type, button);
                    }
                });

                addView(button);
                break;
            }
            case Settings: {
                final ImageButton button = new ImageButton(context);
                button.setImageResource(R.drawable.button_settings);

                button.setBackgroundDrawable(null);
                button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(type, button);
                    }
                });

                addView(button);
                break;
            }
            case Facebook: {
                final ImageButton button = new ImageButton(context);
                button.setImageResource(R.drawable.button_facebook);

                button.setBackgroundDrawable(null);
                button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(type, button);
                    }
                });

                addView(button);
                break;
            }
            case WhatsNew: {
                final ImageButton button = new ImageButton(context);
                button.setImageResource(R.drawable.button_whats_new);

                button.setBackgroundDrawable(null);
                button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(type, button);
                    }
                });

                addView(button);
                break;
            }
        }
    }

    /**
     * The listener always receives null as the second argument, so receivers get only the type
     * from this bar.
     */
    private void onButtonClicked(ButtonType type, ImageButton sender) {
        if (listener != null) {
            listener.onButtonClick(type, null);
        }
    }

}
