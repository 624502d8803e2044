/*
 * Base fragment that requires its host activity to implement OnFragmentInteractionListener. It
 * sets up a network listener on creation and, on detach, tears down requests, view bindings and
 * the cached view. Subclasses build their view through createViewX, which inflates and binds once.
 * They show the loading indicator through the host, which must be an XAppCompactBaseActivity or
 * the cast fails.
 */
package com.zallera.android.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallera.android.network.NetManager;
import com.zallera.android.network.NetManagerListener;

public abstract class XBaseFragment extends Fragment {
    public final String TAG = getClass().getSimpleName().trim();

    protected static final String ARG_NAME = "ARG_NAME";
    protected String _name;

    protected boolean isNetworkCancelable = true;
    protected View _myView = null;
    protected NetManagerListener _netManagerListener;
    protected Unbinder _unbinder;

    public abstract void initNetworkListener();

    public void cancelNetwork() {
        if (isNetworkCancelable && _netManagerListener != null) {
            NetManager.getInstance().cancelRequest(_netManagerListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // The subclass sets _netManagerListener here; onDetach cancels its requests.
        initNetworkListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default is no view; a subclass with a UI overrides this, for example returning
        // createViewX's result.
        return null;
    }

    protected View createViewX(int resId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound once per attach. Later onCreateView calls return the same
        // instance until onDetach unbinds it.
        if (_myView == null) {
            _myView = inflater.inflate(resId, container, false);
            setViewBind(_myView);
        }
        return _myView;
    }

    protected View setViewBind(View view) {
        // Keeps the unbinder so onDetach can release the bindings; binding again replaces the
        // stored one.
        _unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener throws, so mListener is non-null from onAttach
        // until onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detach order: drop the listener, cancel requests if allowed, unbind views, then forget
        // the cached view so the next attach inflates it afresh.
        mListener = null;
        cancelNetwork();

        if (_unbinder != null) {
            _unbinder.unbind();
        }
        _myView = null;
    }

    protected void showToastMessage(String msg) {
        // Needs the fragment attached, because getActivity supplies the context.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected OnFragmentInteractionListener mListener;

    /**
     * Delegates to the host. A host that is not an XAppCompactBaseActivity makes the cast throw
     * ClassCastException.
     */
    protected void hideIndicator() {
        ((XAppCompactBaseActivity)getActivity()).hideIndicator();
    }

    protected void showIndicator( final String message) {
       ((XAppCompactBaseActivity)getActivity()).showIndicator(message);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
