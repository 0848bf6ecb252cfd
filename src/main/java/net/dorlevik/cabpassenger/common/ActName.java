/*
 * Screen names; the screens here report theirs to UiManager in onResume.
 */
package net.dorlevik.cabpassenger.common;

/**
 * 界面名称，UiManager据此选择进度条的界面
 */
public enum ActName {
	SPLASH, LOGIN, HOMEPAGE, PERSONAL, ORDER, CHANGEMOBILE, CANCELREASON
}
