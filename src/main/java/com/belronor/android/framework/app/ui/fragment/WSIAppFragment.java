package com.belronor.android.framework.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.IPermissionProvider;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * The base of the app's screens. The host activity provides the app's components and asks for
 * permissions; a screen gives its layout and destination, registers its dialogs and fills its
 * view, and may keep a back stack of its own that the navigator asks first.
 */
public abstract class WSIAppFragment extends Fragment implements Handler.Callback {
    protected WSIApp mWsiApp;
    protected WSIAppComponentsProvider mComponentsProvider;
    protected View mFragmentView;
    protected Handler mUiThreadHandler;

    protected abstract int getLayout();

    protected abstract DestinationEndPoint getScreenId();

    /**
     * Registers the screen's dialogs with the navigator.
     */
    protected void initDialogBuilders() {
    }

    protected void initializeContent(LayoutInflater inflater, View view) {
    }

    public boolean hasInternalBackStack() {
        return false;
    }

    /**
     * Goes back within the screen.
     *
     * @param arguments what the screen gone back to is given; the screen may add its result
     * @return whether the screen stays
     */
    public boolean popInternalBackStack(Bundle arguments) {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public int getEnterAnimation() {
        return 0;
    }

    public int getExitAnimation() {
        return 0;
    }

    public RxPermissions getRxPermission() {
        return ((IPermissionProvider) getActivity()).getRxPermission();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mWsiApp = WSIApp.from(context);
        mComponentsProvider = (WSIAppComponentsProvider) context;
        mUiThreadHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(getLayout(), container, false);
        initDialogBuilders();
        initializeContent(inflater, mFragmentView);
        return mFragmentView;
    }
}
