/*
 * ScreenData for the purchase screen that also carries the tapped option and the callbacks;
 * OptionClickHandler fills both through the setters, so both are null until set.
 */
package app.screens.options;

import search.index.SearchEntry;

import nan.ApplicationBase.ScreenData;

public class OptionRequest extends ScreenData {
    private SearchEntry option;
    private OptionCallbacks callbacks;

    public OptionRequest(int priority, int code) {
        super(priority, code);
    }

    public void setCallbacks(OptionCallbacks aCallbacks){
        callbacks = aCallbacks;
    }

    public SearchEntry getOption() {
        return option;
    }

    public OptionCallbacks getCallbacks() {
        return callbacks;
    }

    public void setOption(SearchEntry option) {
        this.option = option;
    }
}
