// Stand-in for the Weibo SDK (com.sina.weibo.sdk.exception.WeiboException), which cannot be had here.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
