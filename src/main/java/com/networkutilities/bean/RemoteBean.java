package com.networkutilities.bean;

/**
 * Base of every bean sent to the remote PC. Each bean travels as one text line: its type and
 * fields separated by single spaces (see {@link com.networkutilities.util.BeanCodec}).
 */
public abstract class RemoteBean {
}
