/*
 * Holds one path string for the whole process; it is null until setPath runs.
 */
package com.torvevan.modfuts.crop;

public class PathStore
{
  private static String path;
  
  public static String getPath()
  {
    return path;
  }
  
  public static void setPath(String newPath)
  {
    path = newPath;
  }
}
