package com.ixdavio.android.utils
