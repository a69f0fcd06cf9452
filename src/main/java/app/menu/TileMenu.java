/*
 * Builds a one-column scrolling grid of tiles, and each addTile appends a tile whose tap starts
 * the given activity class. The constructor adds the grid to the parent, so tiles added later
 * appear in a grid that is already laid out. getGrid returns that same grid, which
 * QuadraticMenuBuilder hands back as its menu.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.core.PaintFactory;
import app.widget.ScrollableGrid;
import app.widget.TileView;

/**
 * A one-column grid of tiles, each starting a task activity with IsTask, its TaskType and, for a
 * Pro task, Pro = 1.
 */
public class TileMenu {
    private final ScrollableGrid grid;
    private final Context context;
    private final Activity activity;

    /**
     * The grid is added to parent before its tiles.
     */
    public TileMenu(ViewGroup parent, Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        grid = new ScrollableGrid(context);
        grid.setColumnCount(1);
        grid.setVerticalPadding(PaintFactory.scaleToPixels(10));
        grid.setPadding(PaintFactory.scaleToPixels(7), PaintFactory.scaleToPixels(5), PaintFactory.scaleToPixels(3), PaintFactory.scaleToPixels(5));
        parent.addView(grid);
    }

    public void addTile(String title, int color, final Class<?> task, final int taskType, final boolean pro) {
        TileView tile = new TileView(context, true);
        tile.setTextAndColor(title, color);
        // Each tile is at least 84 scaled pixels tall, however short its title.
        tile.setMinimumHeight(PaintFactory.scaleToPixels(84));
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The started activity reads these extras. Pro is put only for a Pro task, so a
                // free task's intent has no Pro key at all rather than a 0.
                Intent intent = new Intent(activity, task);
                intent.putExtra("IsTask", true);
                intent.putExtra("TaskType", taskType);
                if (pro)
                    intent.putExtra("Pro", 1);
                activity.startActivity(intent);
            }
        });
        grid.addView(tile);
    }

    public ViewGroup getGrid() {
        return grid;
    }
}
