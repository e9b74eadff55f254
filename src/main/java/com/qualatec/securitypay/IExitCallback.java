package com.qualatec.securitypay;

/** The exit callback type that MainActivity keeps a field of. */
public interface IExitCallback {
}
