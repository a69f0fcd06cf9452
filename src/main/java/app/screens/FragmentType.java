/*
 * Kinds of fragment; AboutFragment stores MainFragment and CommonOptionFragment stores
 * PreviewFragment in helpProvider.
 */
package app.screens;

public enum FragmentType {
    MainFragment,
    DialogFragment,
    PreviewFragment
}
