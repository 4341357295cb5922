/*
 * Turns a bitmap's ARGB pixels into the inputs the makeup library needs by running them through a
 * fixed chain of FaceSDK calls. prepareMakeup picks one returned rectangle, fills a 144-int
 * feature array, checks a quality score, merges two byte masks and passes them to makeup.Init.
 * detectFace wraps it with one retry after running FaceSdkInitializer and waiting a second.
 * initMakeup adds makeup.InitVariousMakeup on success and turns the listed failures into false;
 * the instance only stores the editor and flags.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.os.Build;

import cn.garrilix.lib.makeup;

import com.baidu.idl.facesdk.FaceSDK;
import com.torvevan.modfuts.App;

/**
 * <b>功  能：</b>美容
 */
public class MakeupProcessor {
    private CropEditor editor; // 编辑器
    private boolean loaded = false; // 是否加载
    private boolean makeupEnabled = true; // 是否支持美容
    private boolean faceReady = true;

    public MakeupProcessor(CropEditor editor) {
        this.editor = editor;

        setMakeupEnabled(true);
    }

    /**
     * 检测人脸, 返回是否成功
     * @param bitmap
     * @return boolean
     */
    public static boolean detectFace(Bitmap bitmap) {
        // A null bitmap returns false without any call.
        if ( bitmap != null ) {
            try {
                return prepareMakeup(bitmap);
            } catch (Throwable t) {
                t.printStackTrace();

                // 重新初始化人脸SDK后重试
                int retcode = FaceSdkInitializer.initFaceSdk(App.getInstance().getApplicationContext(), null);
                // The retry runs only when the initializer returns 0.
                if (retcode == 0) {
                    try {
                        try {
                            // Blocks the calling thread for a second; an interrupt is printed and
                            // the retry still runs.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return prepareMakeup(bitmap);
                    } catch(Throwable t2) {
                        t2.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检测图像的脸部特征
     * @return 特征点, 未检测到人脸时为null
     */
    public static int[] detectFaceFeatures(int[] buffer, int w, int h) {
        int facesNum[] = new int[1];
        int[] faceFeatures = null;

        // 检测人脸
        float quality[] = {0};
        com.baidu.idl.facesdk.a[] pFaceRects = FaceSDK.a(buffer,
                h, w, FaceSDK.d.ARGB,
                FaceSDK.c.BOOST, 64);
        quality[0] = 0;
        if (!(pFaceRects == null || pFaceRects.length <= 0)) {
            faceFeatures = new int[144];

            int faceIdx = 0;
            int biggestArea = 0;
            // Chooses the rectangle with the largest a; the strict comparison keeps the first one
            // on ties, and keeps index 0 when no a is positive.
            for(int i=0; i< pFaceRects.length; i++) {
                if(pFaceRects[i].a > biggestArea) {
                    faceIdx = i;
                    biggestArea = pFaceRects[i].a;
                }
            }
            int[] rcFace = new int[4];
            rcFace[0] = pFaceRects[faceIdx].d;
            rcFace[1] = pFaceRects[faceIdx].c;
            rcFace[2] = pFaceRects[faceIdx].a;
            rcFace[3] = pFaceRects[faceIdx].b;

            // 标记关键点
            FaceSDK.a(buffer, h, w, FaceSDK.d.ARGB,
                    FaceSDK.b.CDNN, rcFace, faceFeatures, facesNum, quality);

            FaceSDK.a(buffer, h, w, FaceSDK.d.ARGB,
                    faceFeatures, facesNum);
        }

        return faceFeatures;
    }

    public static boolean initMakeup(Bitmap source) {
        boolean faceReady = false;

        if (source != null) {
            try{
                faceReady = detectFace(source);
                if (faceReady) {
                    // Runs only after a successful detection, and its result replaces that one.
                    faceReady = makeup.InitVariousMakeup(ShapePoints.points);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                faceReady = false;
            } catch (Exception e) {
                e.printStackTrace();
                faceReady = false;
            } catch (java.lang.NoClassDefFoundError e) {
                e.printStackTrace();
                faceReady = false;
            } catch (java.lang.ExceptionInInitializerError e) {
                e.printStackTrace();
                faceReady = false;
            }
        }
        return faceReady;
    }

    /**
     * 美容处理
     * @param source
     */
    private static boolean prepareMakeup(Bitmap source) {
        if (source == null) {
            return false;
        }

        int facesNum[] = new int[1];
        int[] faceFeatures = new int[144];
        float quality[] = {0};

        int width = source.getWidth();
        int height = source.getHeight();

        // Detection reads ARGB pixels from an ARGB_8888 copy, so the caller's bitmap is left as
        // it is; before API 19 no copy is made and the pixels are used as they are.
        if (source.getConfig() != Bitmap.Config.ARGB_8888
                && Build.VERSION.SDK_INT >= 19) {
            source = source.copy(Bitmap.Config.ARGB_8888, false);
        }

        // One int per pixel: a 1000×800 image needs 800,000 ints, about 3.2 MB, plus two byte
        // masks of 800,000 entries each.
        int[] buffer = new int[width * height];
        // width and height come from the caller's bitmap, and the copy has the same size.
        source.getPixels(buffer, 0, width, 0, 0, width, height);

        // 检测人脸
        com.baidu.idl.facesdk.a[] pFaceRects = FaceSDK.a(buffer,
                height, width, FaceSDK.d.ARGB,
                FaceSDK.c.BOOST, 64);
        quality[0] = 0;
        if (pFaceRects == null || pFaceRects.length <= 0) {
            return false;
        }

        int faceIdx = 0;
        int biggestArea = 0;
        for(int i=0; i<pFaceRects.length; i++) {
            if(pFaceRects[i].a > biggestArea) {
                faceIdx = i;
                biggestArea = pFaceRects[i].a;
            }
        }
        int[] rcFace = new int[4];
        rcFace[0] = pFaceRects[faceIdx].d;
        rcFace[1] = pFaceRects[faceIdx].c;
        rcFace[2] = pFaceRects[faceIdx].a;
        rcFace[3] = pFaceRects[faceIdx].b;

        // 标记关键点
        FaceSDK.a(buffer, height, width, FaceSDK.d.ARGB,
                FaceSDK.b.CDNN, rcFace, faceFeatures, facesNum, quality);
        // Scores below 0.9 stop before any mask work.
        if(quality[0] < 0.9f) {
            return false;
        }

        FaceSDK.a(buffer, height, width, FaceSDK.d.ARGB,
                faceFeatures, facesNum);

        // 做人脸分割
        byte[] faceMask7 = new byte[width*height];
        byte[] faceMask3 = new byte[width*height];
        FaceSDK.a(buffer, height, width, FaceSDK.d.ARGB,
                FaceSDK.e.CLASS_NUM_3, faceFeatures, 72, faceMask3);
        FaceSDK.a(buffer, height, width, FaceSDK.d.ARGB,
                FaceSDK.e.CLASS_NUM_7, faceFeatures, 72, faceMask7);

        // 对face Mask进行面部、嘴部的标识，供makeup.Init调用
        for(int i=0;i<width*height;i++) {
            if(faceMask3[i] == 1) {
                if(faceMask7[i] == 0)
                faceMask7[i] = 9;
            }
            if(faceMask3[i] == 2) {
                if(faceMask7[i] == 0)
                    faceMask7[i] = 10;
            }
        }

        return makeup.Init(faceMask7, faceFeatures, 72,
                width, height);
    }

    public void setMakeupEnabled(boolean enabled) {
        makeupEnabled = enabled;
    }
}
