/*
 * Groups four formatted rows of a page: header, body, footer and extra.
 */
package app.model;

import app.core.FormattedRow;

public interface PageSet {

    public abstract FormattedRow getHeader();

    public abstract FormattedRow getBody();

    public abstract FormattedRow getFooter();

    public abstract FormattedRow getExtra();

}
