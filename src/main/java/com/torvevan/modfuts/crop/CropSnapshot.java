package com.torvevan.modfuts.crop;

/**
 * Index, reverse flag and start and end points captured for one step.
 */
public class CropSnapshot
{
  public Boolean reversed;
  public CropPoint startPoint;
  public CropPoint endPoint;
  public int index;
  
  public CropSnapshot(int index, CropPoint start, CropPoint end, Boolean reversed)
  {
    this.index = index;
    this.reversed = reversed;
    // Copies both points so later changes to the caller's points do not alter the snapshot.
    this.startPoint = new CropPoint(start);
    this.endPoint = new CropPoint(end);
  }
  
  public CropPoint getStartPoint()
  {
    return this.startPoint;
  }
  
  public Boolean getReversed()
  {
    return this.reversed;
  }
}
