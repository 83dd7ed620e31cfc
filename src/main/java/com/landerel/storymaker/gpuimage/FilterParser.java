/*
 * Builds GPU image filters from short text commands and runs one filter over a bitmap off screen.
 * createFilter splits a command such as "motionBlur 2.5 45" on spaces, picks a filter class by the
 * first word (case is ignored) and passes the remaining words to its setters by position. A word
 * that fails to parse is printed and skipped, so the filter keeps its own default for that
 * setting. applyFilter then takes such a filter, draws the bitmap through a GPUImageRenderer into
 * a PixelBuffer of the same size, reads the result back and tears the GL objects down again.
 */
package com.landerel.storymaker.gpuimage;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.gpuimage.filter.AddBlendFilter;
import com.landerel.storymaker.gpuimage.filter.AlphaBlendFilter;
import com.landerel.storymaker.gpuimage.filter.BilateralBlurFilter;
import com.landerel.storymaker.gpuimage.filter.BoxBlurFilter;
import com.landerel.storymaker.gpuimage.filter.BrightnessFilter;
import com.landerel.storymaker.gpuimage.filter.ChannelLookupFilter;
import com.landerel.storymaker.gpuimage.filter.ColorFilter2;
import com.landerel.storymaker.gpuimage.filter.ColorMatrixFilter;
import com.landerel.storymaker.gpuimage.filter.Convolution3x3Filter;
import com.landerel.storymaker.gpuimage.filter.DefaultBlendFilter;
import com.landerel.storymaker.gpuimage.filter.DestOverBlendFilter;
import com.landerel.storymaker.gpuimage.filter.DilationFilter;
import com.landerel.storymaker.gpuimage.filter.EmbossFilter;
import com.landerel.storymaker.gpuimage.filter.GammaFilter;
import com.landerel.storymaker.gpuimage.filter.GpuFilter;
import com.landerel.storymaker.gpuimage.filter.GrayscaleFilter;
import com.landerel.storymaker.gpuimage.filter.HalftoneFilter;
import com.landerel.storymaker.gpuimage.filter.HueFilter;
import com.landerel.storymaker.gpuimage.filter.KuwaharaFilter;
import com.landerel.storymaker.gpuimage.filter.LookupFilter;
import com.landerel.storymaker.gpuimage.filter.MonochromeFilter;
import com.landerel.storymaker.gpuimage.filter.MotionBlurFilter;
import com.landerel.storymaker.gpuimage.filter.NormalBlendColorFilter;
import com.landerel.storymaker.gpuimage.filter.OdLookupFilter;
import com.landerel.storymaker.gpuimage.filter.OpacityFilter;
import com.landerel.storymaker.gpuimage.filter.OverlayBlendFilter;
import com.landerel.storymaker.gpuimage.filter.RadialVignetteFilter;
import com.landerel.storymaker.gpuimage.filter.RgbShiftFilter;
import com.landerel.storymaker.gpuimage.filter.SaturationFilter;
import com.landerel.storymaker.gpuimage.filter.Screen2BlendFilter;
import com.landerel.storymaker.gpuimage.filter.ScreenBlendFilter;
import com.landerel.storymaker.gpuimage.filter.SepiaToneFilter;
import com.landerel.storymaker.gpuimage.filter.SingleInputFilter;
import com.landerel.storymaker.gpuimage.filter.SketchFilter;
import com.landerel.storymaker.gpuimage.filter.SmoothToonFilter;
import com.landerel.storymaker.gpuimage.filter.SourceOverBlendFilter;
import com.landerel.storymaker.gpuimage.filter.ToneCurveFilter;
import com.landerel.storymaker.gpuimage.filter.VignetteFilter;
import com.landerel.storymaker.resource.ImageLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class FilterParser {
    /**
     * Returns a new bitmap with the filter applied. A null bitmap gives null, and a null filter
     * gives back the very same bitmap object. The caller hands the filter over, because it is
     * destroyed before this method returns, so it must not be reused afterwards.
     */
    public static Bitmap applyFilter(Bitmap bitmap, GpuFilter gpuFilter) {
        // Locks on the class, so only one off-screen render runs at a time across all threads.
        synchronized (FilterParser.class) {
            if (bitmap == null) {
                return null;
            }
            if (gpuFilter==null){
                return bitmap;
            }
            // The renderer is built with the filter and is also handed it through setFilter below.
            // The queued swap therefore destroys and then re-initialises that same filter object
            // on the GL thread.
            GPUImageRenderer gpuImageRenderer = new GPUImageRenderer(gpuFilter);
            // The buffer matches the bitmap size exactly, so the output bitmap has the same
            // dimensions as the input.
            PixelBuffer gPUView = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
            gPUView.setRenderer(gpuImageRenderer);
            // Passing false keeps the caller's bitmap from being recycled as part of the texture
            // upload.
            gpuImageRenderer.setImage(bitmap, false);
            gpuImageRenderer.setFilter(gpuFilter);
            Bitmap newBitmap = gPUView.getBitmap();
            // Cleanup runs in this order: the filter is destroyed, texture deletion is queued on
            // the renderer's draw queue, and then the pixel buffer is destroyed.
            gpuFilter.destroy();
            gpuImageRenderer.deleteImage();
            gPUView.destroy();
            return newBitmap;
        }
    }

    /**
     * Turns a config string of the form "keyword arg1 arg2 …" into a filter. Each branch reads its
     * own argument positions, and a missing or bad argument leaves that setting at the filter's
     * default. An empty string or an unknown keyword gives a plain GpuFilter. The string must not
     * be null, because trim is called on it at once.
     */
    public static GpuFilter createFilter(String filterConfig) {
        ArrayList arrayList = new ArrayList();
        // The split is on single spaces, so runs of spaces give empty tokens, which the loop
        // drops. For example, "Hue  90" splits to "Hue", "", "90" and ends up as the list "Hue",
        // "90". Tabs are not treated as separators.
        String[] split = filterConfig.trim().split("\\ ");
        if (split.length > 0) {
            for (String trim : split) {
                String trim2 = trim.trim();
                if (trim2.length() > 0) {
                    arrayList.add(trim2);
                }
            }
        }
        if (arrayList.size() > 0) {
            String str = (String) arrayList.get(0);
            // Every keyword is matched case-insensitively, so "CONVOLUTION3X3" selects this branch
            // too.
            if (str.equalsIgnoreCase("convolution3x3")) {
                Convolution3x3Filter convolutionFilter = new Convolution3x3Filter();
                // The kernel is set only when there are exactly nine numbers after the keyword,
                // stored in token order. Any other count, or any one bad number, leaves the
                // filter's default kernel, because the exception fires before
                // setConvolutionKernel.
                if (arrayList.size() == 10) {
                    try {
                        float[] fArr = new float[9];
                        for (int i2 = 1; i2 < 10; i2++) {
                            fArr[i2 -1] = Float.parseFloat((String) arrayList.get(i2));
                        }
                        convolutionFilter.setConvolutionKernel(fArr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return convolutionFilter;
            } else if (str.equalsIgnoreCase("glitch")) {
                RgbShiftFilter rgbAdjustFilter = new RgbShiftFilter();
                // Token 1 is the direction and token 2 the colour mode, both integers. Each is
                // parsed in its own try, so a bad direction still lets a valid colour mode apply.
                if (arrayList.size() > 1) {
                    try {
                        rgbAdjustFilter.setDirection(Integer.parseInt((String) arrayList.get(1)));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                if (arrayList.size() > 2) {
                    try {
                        rgbAdjustFilter.setColorMode(Integer.parseInt((String) arrayList.get(2)));
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                return rgbAdjustFilter;
            } else if (str.equalsIgnoreCase("glitch2")) {
                // Uses the same two integer arguments, in the same positions, as "glitch" above.
                ColorFilter2 colorFilter2 = new ColorFilter2();
                if (arrayList.size() > 1) {
                    try {
                        colorFilter2.setDirection(Integer.parseInt((String) arrayList.get(1)));
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
                if (arrayList.size() > 2) {
                    try {
                        colorFilter2.setColorMode(Integer.parseInt((String) arrayList.get(2)));
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
                return colorFilter2;
            } else if (str.equalsIgnoreCase("brightness")) {
                BrightnessFilter brightnessFilter = new BrightnessFilter();
                if (arrayList.size() > 1) {
                    try {
                        // The value is parsed as an integer, so an argument like "0.5" fails and
                        // the default brightness remains.
                        brightnessFilter.setBrightness(Integer.parseInt((String) arrayList.get(1)));
                    } catch (Exception e6) {
                        e6.printStackTrace();
                    }
                }
                return brightnessFilter;
            } else if (str.equalsIgnoreCase("bilateralBlur")) {
                BilateralBlurFilter gpuImageBilateralBlurFilter = new BilateralBlurFilter();
                if (arrayList.size() > 1) {
                    try {
                        // The distance normalisation factor is parsed as an integer, so fractional
                        // values are rejected and the default is kept.
                        gpuImageBilateralBlurFilter.setDistanceNormalizationFactor(Integer.parseInt((String) arrayList.get(1)));
                    } catch (Exception e7) {
                        e7.printStackTrace();
                    }
                }
                return gpuImageBilateralBlurFilter;
            } else if (str.equalsIgnoreCase("glitch3")) {
                // The keyword "glitch3" builds a VignetteFilter and sets only its integer mode
                // from token 1.
                VignetteFilter blacklightFilter = new  VignetteFilter();
                if (arrayList.size() > 1) {
                    try {
                        blacklightFilter.setMode(Integer.parseInt((String) arrayList.get(1)));
                    } catch (Exception e8) {
                        e8.printStackTrace();
                    }
                }
                return blacklightFilter;
            } else if (str.equalsIgnoreCase("boxBlur")) {
                BoxBlurFilter gpuImageBoxBlurFilter2 = new BoxBlurFilter();
                // Takes no arguments, and any extra tokens are ignored.
                return gpuImageBoxBlurFilter2;
            } else if (str.equalsIgnoreCase("motionBlur")) {
                MotionBlurFilter gpuImageMotionBlurFilter = new MotionBlurFilter();
                // Token 1 is the blur size and token 2 the blur angle, both floats, each parsed on
                // its own.
                if (arrayList.size() > 1) {
                    try {
                        gpuImageMotionBlurFilter .setBlurSize(Float.parseFloat((String) arrayList.get(1)));
                    } catch (Exception e9) {
                        e9.printStackTrace();
                    }
                }
                if (arrayList.size() > 2) {
                    try {
                        gpuImageMotionBlurFilter.setBlurAngle(Float.parseFloat((String) arrayList.get(2)));
                    } catch (Exception e10) {
                        e10.printStackTrace();
                    }
                }
                return gpuImageMotionBlurFilter;
            } else if (str.equalsIgnoreCase("Hue")) {
                HueFilter gpuImageHueFilter = new HueFilter();
                if (arrayList.size() > 1) {
                    try {
                        gpuImageHueFilter.setHue(Float.parseFloat((String) arrayList.get(1)));
                    } catch (Exception e11) {
                        e11.printStackTrace();
                    }
                }
                return gpuImageHueFilter;
            } else if (str.equalsIgnoreCase("gamma")) {
                GammaFilter gpuImageGammaFilter = new GammaFilter();
                if (arrayList.size() > 1) {
                    try {
                        gpuImageGammaFilter.setGamma(Float.parseFloat((String) arrayList.get(1)));
                    } catch (Exception e12) {
                        e12.printStackTrace();
                    }
                }
                return gpuImageGammaFilter;
            } else if (str.equalsIgnoreCase("sepiaTone")) {

                // The variable is typed as ColorMatrixFilter, and the intensity from token 1 is
                // set through that type.
                ColorMatrixFilter gpuImageSepiaFilter = new SepiaToneFilter();
                if (arrayList.size() > 1) {
                    try {
                        gpuImageSepiaFilter.setIntensity(Float.parseFloat((String) arrayList.get(1)));
                    } catch (Exception e13) {
                        e13.printStackTrace();
                    }
                }
                return gpuImageSepiaFilter;
            } else if (str.equalsIgnoreCase("Emboss")) {
                EmbossFilter gpuImageEmbossFilter = new EmbossFilter();
                if (arrayList.size() > 1) {
                    try {
                        gpuImageEmbossFilter.setIntensity(Float.parseFloat((String) arrayList.get(1)));
                    } catch (Exception e14) {
                        e14.printStackTrace();
                    }
                }
                return gpuImageEmbossFilter;
            } else if (str.equalsIgnoreCase("sketch")) {
                SketchFilter gpuImageSketchFilter = new SketchFilter();
                if (arrayList.size() > 1) {
                    try {
                        gpuImageSketchFilter.setEdgeStrength(Float.parseFloat((String) arrayList.get(1)));
                    } catch (Exception e15) {
                        e15.printStackTrace();
                    }
                }
                return gpuImageSketchFilter;
            } else if (str.equalsIgnoreCase("kuwahara")) {
                KuwaharaFilter gpuImageKuwaharaFilter = new KuwaharaFilter();
                if (arrayList.size() > 1) {
                    try {
                        gpuImageKuwaharaFilter.setRadius(Integer.parseInt((String) arrayList.get(1)));
                    } catch (Exception e16) {
                        e16.printStackTrace();
                    }
                }
                return gpuImageKuwaharaFilter;
            } else if (str.equalsIgnoreCase("dilation")) {
                // The radius goes to the constructor. If it is missing or fails to parse, the code
                // falls through to the no-argument constructor below.
                if (arrayList.size() > 1) {
                    try {
                        DilationFilter gpuImageRGBDilationFilter = new DilationFilter(Integer.parseInt((String) arrayList.get(1)));
                        return gpuImageRGBDilationFilter;
                    } catch (Exception e17) {
                        e17.printStackTrace();
                    }
                }
                DilationFilter gpuImageRGBDilationFilter2 = new DilationFilter();
                return gpuImageRGBDilationFilter2;
            } else if (str.equalsIgnoreCase("smoothToon")) {
                SmoothToonFilter gpuImageSmoothToonFilter = new SmoothToonFilter();
                // Tokens 2 to 5 are looked at only when token 1 exists. Each of the five settings
                // (blur size, threshold, quantisation levels, texel width, texel height) parses on
                // its own.
                if (arrayList.size() > 1) {
                    try {
                        gpuImageSmoothToonFilter.setBlurSize(Float.parseFloat((String) arrayList.get(1)));
                    } catch (Exception e18) {
                        e18.printStackTrace();
                    }
                    if (arrayList.size() > 2) {
                        try {
                            gpuImageSmoothToonFilter.setThreshold(Float.parseFloat((String) arrayList.get(2)));
                        } catch (Exception e19) {
                            e19.printStackTrace();
                        }
                    }
                    if (arrayList.size() > 3) {
                        try {
                            gpuImageSmoothToonFilter.setQuantizationLevels(Float.parseFloat((String) arrayList.get(3)));
                        } catch (Exception e20) {
                            e20.printStackTrace();
                        }
                    }
                    if (arrayList.size() > 4) {
                        try {
                            gpuImageSmoothToonFilter.setTexelWidth(Float.parseFloat((String) arrayList.get(4)));
                        } catch (Exception e21) {
                            e21.printStackTrace();
                        }
                    }
                    if (arrayList.size() > 5) {
                        try {
                            gpuImageSmoothToonFilter.setTexelHeight(Float.parseFloat((String) arrayList.get(5)));
                        } catch (Exception e22) {
                            e22.printStackTrace();
                        }
                    }
                }
                return gpuImageSmoothToonFilter;
            } else if (str.equalsIgnoreCase("normalBlendColor")) {
                NormalBlendColorFilter gpuImageNormalBlendFilter = new NormalBlendColorFilter();
                // Needs both a colour token and a float. The colour string at token 1 is passed to
                // setColor as it is, and nothing is set if only the colour is given.
                if (arrayList.size() > 2) {
                    try {
                        gpuImageNormalBlendFilter.setColor((String) arrayList.get(1), Float.parseFloat((String) arrayList.get(2)));
                    } catch (Exception e23) {
                        e23.printStackTrace();
                    }
                }
                return gpuImageNormalBlendFilter;
            } else if (str.equalsIgnoreCase("halftone")) {
                HalftoneFilter gPUImageHalftoneFilter = new  HalftoneFilter();
                // Token 1 is the fractional pixel width. The aspect ratio at token 2 is read only
                // when token 1 is present.
                if (arrayList.size() > 1) {
                    try {
                        gPUImageHalftoneFilter.setFractionalWidthOfPixel(Float.parseFloat((String) arrayList.get(1)));
                    } catch (Exception e24) {
                        e24.printStackTrace();
                    }
                    if (arrayList.size() > 2) {
                        try {
                            gPUImageHalftoneFilter.setAspectRatio(Float.parseFloat((String) arrayList.get(2)));
                        } catch (Exception e25) {
                            e25.printStackTrace();
                        }
                    }
                }
                return gPUImageHalftoneFilter;
            } else if (str.equalsIgnoreCase("saturation")) {
                SaturationFilter saturationFilter = new  SaturationFilter();
                if (arrayList.size() > 1) {
                    try {
                        saturationFilter.setSaturation(Float.parseFloat((String) arrayList.get(1)));
                    } catch (Exception e26) {
                        e26.printStackTrace();
                    }
                }
                return saturationFilter;
            } else if (str.equalsIgnoreCase("monochrome")) {
                MonochromeFilter gPUImageMonochromeFilter = new MonochromeFilter();
                if (arrayList.size() > 1) {
                    try {
                        gPUImageMonochromeFilter.setIntensity(Float.parseFloat((String) arrayList.get(1)));
                    } catch (Exception e27) {
                        e27.printStackTrace();
                    }
                }
                // Tokens 2, 3 and 4 are read inside one call, so with fewer than five tokens the
                // index lookup throws, the exception is caught, and the colour stays at its
                // default. The intensity from token 1 is still applied.
                if (arrayList.size() > 2) {
                    try {
                        gPUImageMonochromeFilter.setColor(Float.parseFloat((String) arrayList.get(2)), Float.parseFloat((String) arrayList.get(3)), Float.parseFloat((String) arrayList.get(4)));
                    } catch (Exception e28) {
                        e28.printStackTrace();
                    }
                }
                return gPUImageMonochromeFilter;
            } else if (str.equalsIgnoreCase("vignette")) {
                // Starting values: centre (0.5, 0.5), a colour of three zeros, f = 0.25 and f2 =
                // 0.75. These are passed in that order to the RadialVignetteFilter constructor.
                PointF pointF = new PointF(0.5f, 0.5f);
                float[] fArr2 = new float[3];
                float f = 0.25f;
                float f2 = 0.75f;
                // All parsing shares one try block, so the first failure stops every later read
                // but keeps the values parsed before it. For example, "vignette 0.3" fails on
                // token 2, leaving the centre at (0.5, 0.5) and the rest at their defaults, and a
                // filter is still returned.
                try {
                    if (arrayList.size() > 1) {
                        pointF = new PointF(Float.parseFloat((String) arrayList.get(1)), Float.parseFloat((String) arrayList.get(2)));
                    }
                    if (arrayList.size() > 3) {
                        fArr2[0] = Float.parseFloat((String) arrayList.get(3));
                        fArr2[1] = Float.parseFloat((String) arrayList.get(4));
                        fArr2[2] = Float.parseFloat((String) arrayList.get(5));
                    }
                    if (arrayList.size() > 6) {
                        f = Float.parseFloat((String) arrayList.get(6));
                    }
                    if (arrayList.size() > 7) {
                        f2 = Float.parseFloat((String) arrayList.get(7));
                    }
                } catch (Exception e29) {
                    e29.printStackTrace();
                }
                return new RadialVignetteFilter(pointF, fArr2, f, f2);
            } else if (str.equalsIgnoreCase("opacity")) {
                OpacityFilter opacityFilter = new  OpacityFilter();
                try {
                    // Token 1 is the opacity, as a float. Without it, or if it fails to parse, the
                    // filter keeps its default opacity.
                    if (arrayList.size() > 1) {
                        opacityFilter.setOpacity(Float.parseFloat((String) arrayList.get(1)));
                    }
                } catch (Exception e30) {
                    e30.printStackTrace();
                }
                return opacityFilter;
            } else if (str.equalsIgnoreCase("toneCurve")) {
                ToneCurveFilter toneCurveFilter = new ToneCurveFilter();
                if (arrayList.size() > 1) {
                    if (((String) arrayList.get(1)).startsWith("assets://")) {
                        try {
                            toneCurveFilter.loadCurves(StoryApp.getInstance().getAssets().open(((String) arrayList.get(1)).substring("assets://".length())));
                        } catch (IOException e31) {
                            e31.printStackTrace();
                        }
                    } else {
                        try {
                            toneCurveFilter.loadCurves(new FileInputStream(((String) arrayList.get(1))));
                        } catch (FileNotFoundException e32) {
                            e32.printStackTrace();
                        }
                    }
                }
                return toneCurveFilter;
            } else if (str.equalsIgnoreCase("channelLookup")) {
                // Needs sixteen numbers, taken as four groups of four. If any is missing or bad,
                // the exception is caught and control falls through to the final return, so the
                // caller gets a plain GpuFilter rather than a ChannelLookupFilter.
                try {
                    float[] fArr3 = new float[4];
                    float[] fArr4 = new float[4];
                    float[] fArr5 = new float[4];
                    float[] fArr6 = new float[4];
                    fArr3[0] = Float.parseFloat((String) arrayList.get(1));
                    fArr3[1] = Float.parseFloat((String) arrayList.get(2));
                    fArr3[2] = Float.parseFloat((String) arrayList.get(3));
                    fArr3[3] = Float.parseFloat((String) arrayList.get(4));
                    fArr4[0] = Float.parseFloat((String) arrayList.get(5));
                    fArr4[1] = Float.parseFloat((String) arrayList.get(6));
                    fArr4[2] = Float.parseFloat((String) arrayList.get(7));
                    fArr4[3] = Float.parseFloat((String) arrayList.get(8));
                    fArr5[0] = Float.parseFloat((String) arrayList.get(9));
                    fArr5[1] = Float.parseFloat((String) arrayList.get(10));
                    fArr5[2] = Float.parseFloat((String) arrayList.get(11));
                    fArr5[3] = Float.parseFloat((String) arrayList.get(12));
                    fArr6[0] = Float.parseFloat((String) arrayList.get(13));
                    fArr6[1] = Float.parseFloat((String) arrayList.get(14));
                    fArr6[2] =  Float.parseFloat((String) arrayList.get(15));
                    fArr6[3] =  Float.parseFloat((String) arrayList.get(16));
                    ChannelLookupFilter gPUImageChannelLookupFilter = new ChannelLookupFilter(fArr3, fArr4, fArr5, fArr6);
                    return gPUImageChannelLookupFilter;
                } catch (Exception e33) {
                    e33.printStackTrace();
                }
            } else if (str.equalsIgnoreCase("grayscale")) {
                GrayscaleFilter gPUImageGrayscaleFilter = new  GrayscaleFilter();
                return gPUImageGrayscaleFilter;
            } else if (str.equalsIgnoreCase("odLookup") || str.equalsIgnoreCase("lookup") || str.equalsIgnoreCase("alphaBlend") || str.equalsIgnoreCase("sourceOverBlend") || str.equalsIgnoreCase("destOverBlend") || str.equalsIgnoreCase("screen") || str.equalsIgnoreCase("screen2") || str.equalsIgnoreCase("overlayBlend") || str.equalsIgnoreCase("addBlend")) {
                SingleInputFilter blendFilter;
                if (str.equalsIgnoreCase("addBlend")) {
                    blendFilter = new AddBlendFilter();
                } else if (str.equalsIgnoreCase("odLookup")) {
                    blendFilter = new OdLookupFilter();
                } else if (str.equalsIgnoreCase("screen")) {
                    blendFilter = new ScreenBlendFilter();
                } else if (str.equalsIgnoreCase("alphaBlend")) {
                    blendFilter = new AlphaBlendFilter();
                    if (arrayList.size() > 2) {
                        try {
                            ((AlphaBlendFilter) blendFilter).setMix(Float.parseFloat((String) arrayList.get(2)));
                        } catch (Exception e34) {
                            e34.printStackTrace();
                        }
                    }
                } else if (str.equalsIgnoreCase("screen2")) {
                    blendFilter = new Screen2BlendFilter();
                    if (arrayList.size() > 2) {
                        try {
                            ((Screen2BlendFilter) blendFilter).setMix(Float.parseFloat((String) arrayList.get(2)));
                        } catch (Exception e35) {
                            e35.printStackTrace();
                        }
                    }
                } else if (str.equalsIgnoreCase("lookup")) {
                    blendFilter = new LookupFilter();
                    if (arrayList.size() > 2) {
                        try {
                            ((LookupFilter) blendFilter).setIntensity(Float.parseFloat((String) arrayList.get(2)));
                        } catch (Exception e36) {
                            e36.printStackTrace();
                        }
                    }
                } else if (str.equalsIgnoreCase("destOverBlend")) {
                    blendFilter = new DestOverBlendFilter();
                } else if (str.equalsIgnoreCase("sourceOverBlend")) {
                    blendFilter = new SourceOverBlendFilter();
                } else if (str.equalsIgnoreCase("overlayBlend")) {
                    blendFilter = new OverlayBlendFilter();
                } else {
                    blendFilter = new DefaultBlendFilter();
                }
                if (arrayList.size() > 1) {
                    if (((String) arrayList.get(1)).startsWith("assets://")) {
                        try {
                            blendFilter.setBitmap(ImageLoader.getInstance().loadAssetSized(StoryApp.getInstance(), ((String) arrayList.get(1)).substring("assets://".length()), -1, true));
                        } catch (Exception e37) {
                            e37.printStackTrace();
                        }
                    } else {
                        try {
                            blendFilter.setBitmap(ImageLoader.getInstance().loadFilePath((String) arrayList.get(1), -1, true));
                        } catch (Exception e38) {
                            e38.printStackTrace();
                        }
                    }
                }
                return blendFilter;
            }
        }
        // Reached for an empty config, an unknown keyword, or a channelLookup whose numbers failed
        // to parse.
        return new GpuFilter();
    }

}
