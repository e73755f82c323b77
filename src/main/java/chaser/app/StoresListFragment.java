/*
 * Builds the chain-store list from the stores the shared ChainStoreController holds, then asks
 * that controller for the omitted chains asynchronously and redraws the list when they arrive.
 * When the view is torn down it asks the controller to upload the omitted set again. No new list
 * reaches the adapter on success; it only redraws the objects it was given at creation.
 */
package chaser.app;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import chaser.app.adapters.ChainStoreListViewAdapter;
import chaser.app.controllers.ChainStoreController;
import chaser.app.controllers.UIHandler;

/**
 * Lists the chain stores with a tick for each one not omitted. The omitted chains are loaded from
 * the web service when the list opens and uploaded when it closes.
 */
public class StoresListFragment extends Fragment {

    private ChainStoreListViewAdapter adapter;

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static StoresListFragment getInstance() {
        return new StoresListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stores_list, container, false);
        adapter = new ChainStoreListViewAdapter(getActivity(), R.layout.chainstore_list_subview,
                ChainStoreController.getInstance().getChainStores());
        ((ListView) v.findViewById(R.id.stores_list_view)).setAdapter(adapter);
        // The adapter field is assigned above before this request starts, because onSuccess reads
        // it to redraw.
        ChainStoreController.getInstance().getOmittedChainStores(new UIHandler() {
            @Override
            public void onSuccess() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, whether or not anything changed, and both callbacks are
        // empty, so the upload's outcome is not shown to the user.
        ChainStoreController.getInstance().uploadOmittedChainStore(new UIHandler() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public interface OnFragmentInteractionListener {
        public void OnFragmentInteractionListener();
        public void onFragmentInteraction(Uri uri);
    }
}
