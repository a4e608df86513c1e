package app.ui.fragment.base;

/**
 * A list of detail rows (label and value) for the entity whose key comes in the argument
 * "lap_key", as ContentDetailFragment hands it on.
 */
public abstract class DetailListFragment extends RecyclerListFragment {

    /**
     * Adds the rows for the entity; the key is null without arguments.
     */
    protected abstract void fillItems(String key);

    @Override
    protected void loadEntries() {
        clearEntries();
        fillItems(getArguments() == null ? null : getArguments().getString("lap_key"));
    }

    protected void addDetailRow(String label, String value) {
        addTextItemWithSubtitle(label, value);
    }

    protected void refreshDetails() {
        refreshList();
    }
}
