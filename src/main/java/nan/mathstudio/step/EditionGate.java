package nan.mathstudio.step;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.List;

import app.screens.Screen;
import app.entitlement.FeatureProvider;
import app.entitlement.SolverType;
import main.common.mathlab.pro.R;

/**
 * Controls how much of the app is accessible in this build.
 */
public class EditionGate extends FeatureProvider {

    public static int mode;

    // Which screen/module is active in this build
    public static final Screen     productType  = Screen.Geometry;
    public static final SolverType activeModule = SolverType.GeometrySolver;

    // All solvers enabled when true
    public static final Boolean freeAccess = true;

    // mirrors the flag above
    public static final Boolean freeMode  = freeAccess;
    // no trial period
    public static final Boolean trialOff  = false;

    private static final Boolean trialAllowed = trialOff;
    /**
     * Once set to 1 or 2 this is never reset here, so later changes to the lock table do not
     * change what isEditionUnlocked returns.
     */
    private static int           accessState  = 0;  // 0=not checked, 1=off, 2=on

    static {
        Boolean.valueOf(false);
    }

    /**
     * Determines whether this edition is unlocked.
     * Result is cached in accessState after the first call.
     */
    public static boolean isEditionUnlocked(Context context) {
        if (accessState == 0) {
            // With the current constants trialAllowed is false, so the else branch runs. Because
            // activeModule is not All, accessState becomes 1 and the method returns false.
            if (trialAllowed && activeModule == SolverType.All && isUnrestricted()) {
                try {
                    Calendar limit = Calendar.getInstance();
                    // Only year to minute are set. Seconds and milliseconds keep the current
                    // clock's values, so the limit shifts by up to a minute between calls.
                    limit.set(2019, Calendar.AUGUST, 5, 1, 0);

                    long installMs = getInstallTime(context);
                    // An install exactly at the limit counts as off. Any exception, including one
                    // from getInstallTime, also gives off.
                    accessState = (installMs > limit.getTimeInMillis()) ? 2 : 1;
                } catch (Exception ignored) {
                    accessState = 1;
                }
            } else {
                if (activeModule != SolverType.All)
                    accessState = trialAllowed ? 2 : 1;
                else
                    accessState = 1;
            }
        }
        return accessState == 2;
    }

    /** Returns the app's first install time in milliseconds. */
    public static long getInstallTime(Context context) {
        long time;
        try {
            time = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // The fallback is one day before the limit used in isEditionUnlocked, so an unknown
            // package counts as installed before it.
            Calendar fallback = Calendar.getInstance();
            fallback.set(2019, Calendar.AUGUST, 4, 1, 0);
            time = fallback.getTimeInMillis();
        }
        return time;
    }

    /** True once the feature lock table has been set. */
    public static Boolean isModulesLoaded() {
        return featureLockTable != null;
    }

    /** Returns the app icon that matches this build. */
    public static int getIconResId() {
        if (activeModule == SolverType.All)
            return R.drawable.web_hi_res_512;
        else
            return R.drawable.geometry_web;
    }

    /** Returns the package name that matches this build. */
    public static String getAppPackage() {
        return (activeModule == SolverType.All)
                ? "nan.mathstudio"
                : "main.common.mathlab.pro";
    }

    /** Returns true unless the lock table contains All or Ads. */
    public static Boolean isUnrestricted() {
        // Same checks as isPremium; keep the two in step.
        if (featureLockTable == null)            return true;  // table not set yet
        if (featureLockTable.contains(SolverType.All))  return false;
        if (featureLockTable.contains(SolverType.Ads))  return false;
        return true;
    }

    /** Has no effect. */
    public static void warmUp() {
        Boolean.valueOf(true);
    }

    @Override public Boolean isPremium() {
        if (featureLockTable == null)                    return true;
        if (featureLockTable.contains(SolverType.All))   return false;
        if (featureLockTable.contains(SolverType.Ads))   return false;
        return true;
    }

    /**
     * Adds the given module to the lock table if the table is set
     * and does not contain it yet.
     */
    public static void enableModule(SolverType moduleId) {
        // This does nothing until setEnabledModules is called. The add goes into the caller's own
        // list, because that list is stored directly, and it throws if that list is unmodifiable.
        if (featureLockTable == null)             return;
        if (featureLockTable.contains(moduleId))  return;
        featureLockTable.add(moduleId);
    }

    public static void setEnabledModules(List<SolverType> modules) {
        featureLockTable = modules;
    }

    private static List<SolverType> featureLockTable;

    @Override public String getName() { return "Math Studio"; }

    @Override public Boolean isSolverEnabled(SolverType solverId) {
        // freeAccess is a true constant, so every solver is enabled and the checks below never run
        // in this build.
        if (freeAccess)                          return true;
        if (solverId == SolverType.Algebra)    return true;
        if (solverId == SolverType.Sequences)  return true;

        if (featureLockTable == null)                    return false;
        // Here All in the table grants every solver, while isUnrestricted and isPremium treat All
        // as a restriction.
        if (featureLockTable.contains(SolverType.All))   return true;
        if (featureLockTable.contains(solverId))         return true;

        return false;
    }
}
