// Stand-in for MobTools' com.mob.tools.gui.PullToRefreshView, which is not on Maven Central.
// Only the type is used (an unused field).
package com.mob.tools.gui;

public class PullToRefreshView {
}
