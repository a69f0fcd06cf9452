/*
 * Shows a formula group as a list and, when a highlighted row is tapped, an overlay with that
 * formula's expression and its parameters. setCallbacks takes the FormulaData and builds the
 * adapter, and onCreateView attaches whatever adapter exists then, so the list is filled only if
 * setCallbacks has already run. The overlay comes from a ViewStub inflated on first use, then
 * reused and hidden by tapping it.
 */
package app.formulas;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.FragmentType;
import app.screens.Screen;
import app.solution.ui.ParameterListAdapter;

import app.core.TextStyle;
import app.field.ListItem;
import app.i18n.Translator;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.BaseFragment;
import nan.ApplicationBase.OnItemClickListener;
import nan.ApplicationBase.ScreenData;
import nan.mathstudio.step.EditionGate;

public class FormulasFragment extends BaseFragment {

	private FormulaListAdapter adapter;
	RecyclerView formulaList;

	FormulaData formulaGroup;

	RelativeLayout detailView;
	ViewStub detailStub;
	ExpressionPresentationView detailExpression;
	TextView detailDescription;
	RecyclerView detailParameterList;
	TextView detailParameterLabel;
	boolean detailInflated;

	/**
	 * The options menu is requested so that onCreateOptionsMenu below runs and can clear it.
	 */
	public FormulasFragment() {
		actionProvider = Screen.Formulas;
		helpProvider = FragmentType.PreviewFragment;
		topLevel = true;
		setHasOptionsMenu(true);
		title = Translator.translate("Wzory");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.formulas_fragment, null);

		detailStub = (ViewStub) view.findViewById(R.id.formula_detail_stub);

		formulaList = (RecyclerView) view.findViewById(R.id.parameter_list);
		formulaList.setHasFixedSize(false);
		formulaList.setNestedScrollingEnabled(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		formulaList.setLayoutManager(layoutManager);
		formulaList.setItemAnimator(null);
		formulaList.setAdapter(adapter);

		EditionGate.isEditionUnlocked(getContext());

		return view;
	}

	@Override
	public void setCallbacks(ScreenData data) {
		super.setCallbacks(data);
		// On the first call data must be a FormulaSection; any other ScreenData leaves
		// formulaGroup as it was.
		if (data instanceof FormulaSection) {
			formulaGroup = ((FormulaSection) data).getFormulaGroup();
		}

		adapter = new FormulaListAdapter(formulaGroup.getItems());
		// Only single taps act; double and long clicks are ignored.
		adapter.setListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				onFormulaSelected(position);
			}

			@Override
			public void onItemDoubleClick(int position, View v) {

			}

			@Override
			public void onItemLongClick(int position, View v) {

			}
		});
	}

	private void onFormulaSelected(int position) {
		// The position indexes the same item list the adapter was built from; only highlighted
		// items open the overlay.
		ListItem listItem = (ListItem) formulaGroup.getItems().get(position);
		if (listItem.isHighlighted()) {
			showDetail(listItem);
		}
	}

	private void showDetail(ListItem listItem) {
		// A ViewStub can be inflated only once, so detailInflated makes later calls reuse the
		// views found in replaceSelf.
		if (!detailInflated) {
			replaceSelf();
		}
		detailView.setVisibility(View.VISIBLE);
		detailParameterList.setAdapter(adapter);

		detailExpression.setExpression(listItem.getTags(), TextStyle.NormalBold);

		// This local adapter shadows the list adapter field and fills the overlay from the item's
		// children.
		ParameterListAdapter adapter = new ParameterListAdapter(listItem.getChildren());
		detailParameterList.setAdapter(adapter);
	}

	private void replaceSelf() {
		// Finds the overlay views, sets their translated labels and prepares the parameter list;
		// tapping the overlay only hides it, so showDetail can show it again.
		View inflated = detailStub.inflate();
		detailView = (RelativeLayout) inflated.findViewById(R.id.formula_detail_view);
		detailExpression = (ExpressionPresentationView) inflated.findViewById(R.id.detail_expression);
		detailDescription = (TextView) inflated.findViewById(R.id.detail_description);
		detailDescription.setText(Translator.translate("Wzór"));
		detailParameterLabel = (TextView) inflated.findViewById(R.id.detail_parameter_label);
		detailParameterLabel.setText(Translator.translate("Parametry"));
		detailParameterList = (RecyclerView) inflated.findViewById(R.id.detail_parameter_list);
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		detailParameterList.setLayoutManager(manager);
		detailParameterList.setItemAnimator(null);
		detailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailView.setVisibility(View.GONE);
			}
		});
		detailInflated = true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes every menu item, including any the superclass added.
		menu.clear();
	}
}
