package app.grid;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.calc.keyboard.DefaultKeyboardFactory;
import app.calc.keyboard.Key;
import app.core.ValueKind;
import app.keyboard.KeyboardAdapter;
import main.common.mathlab.pro.R;
import nan.ApplicationBase.OnItemClickListener;

/**
 * The keypad of the activity screens: the program's key grid with the keys of the model's value
 * kinds (x, the relation signs), passing each key's value to the text listener. Its hide key folds the grid to a show button (size Zero); that button unfolds it to
 * the size it was built with.
 */
public class KeyboardPanel extends LinearLayout {
	private KeyboardTextListener textListener;
	private KeyboardChangeListener changeListener;

	public KeyboardPanel(Context context, final boolean big, boolean trigVisible, boolean singleConstant, ArrayList<ValueKind> kinds) {
		super(context);
		setOrientation(VERTICAL);
		final List<Key> keys = new DefaultKeyboardFactory().create(singleConstant, kinds, false).getKeys(1);
		final RecyclerView grid = new RecyclerView(context);
		grid.setLayoutManager(new GridLayoutManager(context, 7));
		final ImageView show = new ImageView(context);
		show.setImageResource(R.drawable.keyboard_up);
		show.setVisibility(GONE);
		KeyboardAdapter adapter = new KeyboardAdapter(keys);
		adapter.setShowSpecial(true);
		adapter.setListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				String value = keys.get(position).getValue();
				if (value.equals("hide")) {
					grid.setVisibility(GONE);
					show.setVisibility(VISIBLE);
					if (changeListener != null)
						changeListener.onKeyboardChange(KeyboardSize.Zero);
				} else if (!value.equals("") && textListener != null) {
					textListener.onText(value);
				}
			}

			@Override
			public void onItemLongClick(int position, View view) {
			}
		});
		grid.setAdapter(adapter);
		show.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show.setVisibility(GONE);
				grid.setVisibility(VISIBLE);
				if (changeListener != null)
					changeListener.onKeyboardChange(big ? KeyboardSize.Big : KeyboardSize.Small);
			}
		});
		addView(show);
		addView(grid);
	}

	public void setOnTextListener(KeyboardTextListener listener) {
		textListener = listener;
	}

	public void setOnKeyboardChangeListener(KeyboardChangeListener listener) {
		changeListener = listener;
	}
}
