/*
 * Row model and helpers for the except lists. AppListLoader creates one AppRow per accepted
 * application, calls prepare on an AppFilter before using it, and sorts the rows with
 * nameComparator and then flagComparator.
 */
package com.belrinex.eyefilter.free;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.Comparator;

/**
 * One installed application in the except lists. flag is "Y" when the package is excepted.
 */
public class AppRow {

    public String label;
    public String packageName;
    public String flag;
    public Drawable icon;

    /**
     * Chooses which installed applications get a row. prepare runs once before a list is built.
     */
    public interface AppFilter {
        void prepare();
        boolean accept(ApplicationInfo info);
    }

    /**
     * Downloaded applications: those not in the system image, and system ones the user updated.
     */
    public static final AppFilter downloadFilter = new AppFilter() {
        public void prepare() {
            // Each application is judged by its own flags alone, so there is nothing to prepare.
        }

        public boolean accept(ApplicationInfo info) {
            // Example: a preinstalled app that has been updated has both flags and is accepted,
            // while an untouched preinstalled app has only FLAG_SYSTEM and is rejected.
            return (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                    || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        }
    };

    public static final Comparator<AppRow> nameComparator = new Comparator<AppRow>() {
        // The collator uses the default locale's rules, so labels sort the way that language
        // orders them rather than by char codes.
        private final Collator collator = Collator.getInstance();

        public int compare(AppRow a, AppRow b) {
            return collator.compare(a.label, b.label);
        }
    };

    /**
     * Excepted rows ("Y") before the others ("N").
     */
    public static final Comparator<AppRow> flagComparator = new Comparator<AppRow>() {
        public int compare(AppRow a, AppRow b) {
            // The arguments are swapped, so "Y", which is greater than "N", sorts first. flag must
            // be set on every row.
            return b.flag.compareTo(a.flag);
        }
    };
}
