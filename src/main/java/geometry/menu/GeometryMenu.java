package geometry.menu;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.core.PaintFactory;
import app.entitlement.SolverType;
import app.tutorial.HeaderActivity;
import app.tutorial.MenuFactory;
import app.widget.ScrollableGrid;
import app.widget.TileView;
import geometry.presentation.PresentationActivity;
import nan.mathstudio.step.catalog.ModuleRegistryHolder;
import search.index.EntryKind;
import search.index.SearchEntry;

/**
 * One tile per figure of the geometry list, in its colour; each opens PresentationActivity with
 * TaskType set to the figure's ordinal, and with Pro = 1 for a figure the edition locks. The
 * figure screen treats an "IsTask" extra as no task, so none is sent.
 */
public class GeometryMenu implements MenuFactory {

    @Override
    public ViewGroup createMenu(ViewGroup parent, Context context, final HeaderActivity activity, String title, ViewGroup header) {
        ScrollableGrid grid = new ScrollableGrid(context);
        grid.setColumnCount(1);
        grid.setVerticalPadding(PaintFactory.scaleToPixels(10));
        grid.setPadding(PaintFactory.scaleToPixels(7), PaintFactory.scaleToPixels(5), PaintFactory.scaleToPixels(3), PaintFactory.scaleToPixels(5));
        parent.addView(grid);
        for (final SearchEntry figure : ModuleRegistryHolder.getInstance().getGroupEntries(SolverType.GeometrySolver.ordinal())) {
            if (figure.getKind() == EntryKind.Header) {
                continue;
            }
            TileView tile = new TileView(context, true);
            tile.setTextAndColor(figure.getName(), figure.getGroupId());
            tile.setMinimumHeight(84);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PresentationActivity.class);
                    intent.putExtra("TaskType", figure.getCode());
                    if (figure.isPending())
                        intent.putExtra("Pro", 1);
                    activity.startActivity(intent);
                }
            });
            grid.addView(tile);
        }
        return grid;
    }
}
