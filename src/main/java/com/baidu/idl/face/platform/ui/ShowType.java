/*
 * Two-value style tag for the preview image: HOR or LAND.
 */
package com.baidu.idl.face.platform.ui;

/**
 * 图像样式
 */
public enum ShowType {
    HOR,

    LAND;

}
