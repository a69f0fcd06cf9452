package geometry.menu;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import app.core.PaintFactory;
import app.triangle.FigureFactory;
import app.triangle.ShapeType;
import app.tutorial.HeaderActivity;
import app.tutorial.MenuFactory;
import app.widget.ScrollableGrid;
import app.widget.TileView;
import geometry.presentation.FormulaSelectionActivity;
import geometry.presentation.PresentationActivity;
import geometry.presentation.PresentationFactory;

/**
 * The geometry module's menu: a tile for each figure with a solver, in ShapeType order and in the
 * figure's colour, with its picture. A tile opens the figure's task in PresentationActivity, with
 * TaskType the figure's ordinal.
 */
public class GeometryMenu implements MenuFactory {

    @Override
    public ViewGroup createMenu(ViewGroup parent, Context context, final HeaderActivity activity, String title, ViewGroup header) {
        ScrollableGrid grid = new ScrollableGrid(context);
        grid.setColumnCount(3);
        grid.setVerticalPadding(PaintFactory.scaleToPixels(15));
        grid.setPadding(PaintFactory.scaleToPixels(7), PaintFactory.scaleToPixels(5), PaintFactory.scaleToPixels(3), PaintFactory.scaleToPixels(5));
        parent.addView(grid);

        for (ShapeType type : ShapeType.values()) {
            // The tube has no solver, so no task to open: no tile.
            if (FigureFactory.createModel(type) == null)
                continue;
            TileView tile = new TileView(context);
            tile.setTextAndColor(FigureFactory.getName(type), PresentationFactory.createStyle(type, context).getColor());
            tile.setImageAndSelectedImage(FormulaSelectionActivity.pictureOf(type));
            tile.setMinimumHeight(84);
            final int typeNum = type.ordinal();
            tile.setOnClickListener(view ->
                    activity.startActivity(new Intent(activity, PresentationActivity.class).putExtra("TaskType", typeNum)));
            grid.addView(tile);
        }
        return grid;
    }
}
