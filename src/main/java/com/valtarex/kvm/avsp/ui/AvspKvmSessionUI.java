package com.valtarex.kvm.avsp.ui;

import com.valtarex.kvm.base.ui.KvmSessionUI;

/** The user interface of an AVSP session. */
public interface AvspKvmSessionUI extends KvmSessionUI {
}
