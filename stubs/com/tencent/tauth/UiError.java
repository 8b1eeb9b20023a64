// Stand-in for the QQ open SDK (com.tencent.tauth.UiError), which cannot be had here: an error (never made here).
package com.tencent.tauth;

public class UiError {
}
