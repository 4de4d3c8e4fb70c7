package com.taobao.weex.ui.action;

/**
 * Stand-in for the data Weex makes a component from (stubs/): the plug-in only hands it on.
 */
public class BasicComponentData {
}
