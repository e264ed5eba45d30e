/*
 * Builds its list once MivorioActivity.onCreate has set the content view, with one row per
 * package-relative class name. Each row shows the activity's manifest label, and a click starts
 * that activity by its explicit component.
 */
package com.mivorio.dev623845.app680998;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A screen whose content is the list of the app's sections, one entry per class name in
 * getActivityClasses(), labelled with that activity's title. Picking an entry starts it.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    @Override
    protected void setupContentView() {
        setContentView(R.layout.mivorio_recycler_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate: the recycler exists only once setupContentView has
        // inflated the layout.
        final RecyclerView sections = (RecyclerView) findViewById(R.id.recycler);
        sections.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        sections.setAdapter(new SectionAdapter(getActivityClasses()));
    }

    private final class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String[] classNames;

        SectionAdapter(String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, so the parent's layout params apply while the
            // RecyclerView still adds the row itself.
            View entry = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough for a
            // plain text row.
            return new RecyclerView.ViewHolder(entry) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Example: with package p and entry Gallery107020, the component is p/p.Gallery107020.
            final ComponentName section = new ComponentName(getPackageName(), getPackageName() + "." + classNames[position]);
            final TextView label = (TextView) holder.itemView;
            try {
                label.setText(getPackageManager().getActivityInfo(section, 0).loadLabel(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                label.setText(classNames[position]);
            }
            // The listener is replaced on every bind, so a recycled row always starts the section
            // it now shows.
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent().setComponent(section));
                }
            });
        }
    }
}
