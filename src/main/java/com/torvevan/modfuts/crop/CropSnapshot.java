package com.torvevan.modfuts.crop;

/**
 * Pointer count, release flag and start and end points captured for one touch event.
 */
public class CropSnapshot
{
  public Boolean released;
  public CropPoint startPoint;
  public CropPoint endPoint;
  public int pointerCount;
  
  public CropSnapshot(int pointerCount, CropPoint start, CropPoint end, Boolean released)
  {
    this.pointerCount = pointerCount;
    this.released = released;
    // Copies both points so later changes to the caller's points do not alter the snapshot.
    this.startPoint = new CropPoint(start);
    this.endPoint = new CropPoint(end);
  }
  
  public CropPoint getStartPoint()
  {
    return this.startPoint;
  }
  
  public Boolean isReleased()
  {
    return this.released;
  }
}
