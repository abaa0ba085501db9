package com.belronor.android.framework.app;

import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * The host that asks the user for runtime permissions.
 */
public interface IPermissionProvider {
    RxPermissions getRxPermission();
}
