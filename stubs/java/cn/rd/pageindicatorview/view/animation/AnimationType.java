// Stand-in for PageIndicatorView's AnimationType (library not served by Maven Central); the app uses WORM.
package cn.rd.pageindicatorview.view.animation;

public enum AnimationType {
    WORM
}
