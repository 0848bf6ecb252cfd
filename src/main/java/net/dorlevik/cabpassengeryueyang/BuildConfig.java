package net.dorlevik.cabpassengeryueyang;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
