package com.zenvotec.framework.common;

/**
 * 协议应答对象的标记接口，Informer 回调时携带
 */
public interface AppType {
}
