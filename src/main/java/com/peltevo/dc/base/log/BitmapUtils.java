/*
 * Decodes images from files or byte arrays at a reduced sample size, rotates them by their EXIF
 * orientation, compresses them to JPEG and writes them to external storage through FileUtils.
 * Decoding runs twice: a bounds-only pass fills outWidth and outHeight, getSampleSize turns those
 * into inSampleSize through calculateSampleSize, and the real decode then uses it. The decode
 * methods return null on OutOfMemoryError instead of throwing. Output paths from FileUtils are
 * relative to the external storage root.
 */
package com.peltevo.dc.base.log;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 提供一些bitmap缩放，旋转 工具
 */
public class BitmapUtils {


    /**
     * 确定合适的bitmap sample（取样）
     *
     * @param options
     * @param minSideLength 小边的个数
     * @param maxNumOfPixels 在水平和垂直像素的筛选总体，如果为-1则无效
     * @return sample size（或2的幂）
     */
    public static int getSampleSize(BitmapFactory.Options options,
                                    int minSideLength, int maxNumOfPixels) {
        // Example: 4000 × 3000 with a cap of 1,440,000 pixels gives ceil(sqrt(8.33)) = 3 here,
        // which the rounding below raises to 4.
        int initialSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Sizes up to 8 are rounded up to a power of two (3 becomes 4, 5 becomes 8); larger ones
        // are rounded up to a multiple of 8, so 10 becomes 16.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 按照旋转度来旋转bitmap，返回旋转后的bitmap。
     *
     * @param bitmap     Input bitmap
     * @param rotateDegree 将要旋转的角度
     * @return 旋转后的bitmap，输入为null时返回null
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        if (bitmap == null) {
            return null;
        }

        Matrix m = new Matrix();
        m.postRotate(rotateDegree);
        // With a rotation matrix createBitmap returns a new bitmap sized to the rotated bounds, so
        // 90 or 270 swaps width and height; filter true smooths the resampling, and the input
        // bitmap is not recycled here.
        bitmap =  Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),
                bitmap.getHeight(), m,true);

        return bitmap;
    }

    /**
     * 解析读到的文件为bitmap。根据参数决定图片的横向纵向数量
     *
     * @param filePath the file to be read
     * @return bitmap，内存不足时返回null
     */
    public static Bitmap decodeSampledFile(String filePath) {
        Bitmap result = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();  //用来接收解析得到的各种参数
            // In the bounds-only pass decodeFile allocates no pixels and only fills outWidth and
            // outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // minSideLength of -1 turns off the side limit, so only the 1200 × 1200 pixel cap
            // decides the sample size.
            options.inSampleSize = BitmapUtils.getSampleSize(options, -1, 1200 * 1200);
            options.inJustDecodeBounds = false;
            // decodeFile returns null when the file is missing or is not a decodable image.
            result = BitmapFactory.decodeFile(filePath, options);
            AppLog.logError("", "获取图片文件成功");
            return result;

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析流为bitmap
     *
     * @param imageByte 图片流数据
     * @return bitmap
     */
    public static Bitmap decodeSampledBytes(byte[] imageByte) {
        Bitmap result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Same two-pass scheme as decodeSampledFile; a null array throws NullPointerException
            // at imageByte.length, which the OutOfMemoryError catch does not cover.
            BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);

            options.inSampleSize = BitmapUtils.getSampleSize(options, -1,
                    1200 * 1200);
            options.inJustDecodeBounds = false;
            result = BitmapFactory.decodeByteArray(imageByte, 0,
                    imageByte.length, options);
            AppLog.logError("", "获取图片文件成功");
            return result;

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据图片路径保存压缩后的图片
     *
     * @param photoPath
     *            原始图片路径
     * @param quality
     *            JPEG 压缩质量
     * @return 图片文件路径
     * @throws FileNotFoundException
     */
    public static String saveCompressedImage(String photoPath, int quality)
            throws FileNotFoundException {

        // Decoded at full size with no sampling, so a large photo needs its whole pixel memory at
        // this step.
        android.graphics.Bitmap result = BitmapFactory.decodeFile(photoPath);

        // A Bitmap carries no EXIF data, so the pixels are rotated here to make the saved JPEG
        // upright.
        int rotate = BitmapUtils.readExifRotation(photoPath);
        if (rotate != 0) {
            result = BitmapUtils.rotateBitmap(result, rotate);
        }

        // The name comes from the current second, so two saves within one second target the same
        // file under the images directory.
        File outFile = FileUtils.getOrCreateFile("images",
                String.valueOf((System.currentTimeMillis() / 1000)) + ".jpg");

        FileOutputStream fos = new FileOutputStream(outFile);
        result.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outFile.getPath();
    }

    /**
     * 逐步降低质量压缩bitmap，直到不超过128KB，然后写入文件
     *
     * @param bitmap
     *            图片
     * @param filePath
     *            输出文件路径
     */
    public static void compressAndSave(Bitmap bitmap, String filePath) {
        // Quality drops by 10 per pass while the size in whole KB exceeds 128; 132,095 bytes gives
        // 128 and stops, and so does quality 0 whatever the size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length / 1024 > 128 && quality > 0) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        try {
            // The stream is closed in finally even if the write fails; an IOException is only
            // printed and the method returns normally, giving the caller no failure signal.
            FileOutputStream fos = new FileOutputStream(filePath);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
            AppLog.logError("", "保存图片文件成功");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存bitmap
     *
     * @param bitmap
     *            图片
     * @param filePath
     *            文件路径 ex：download/testdir/
     * @param fileName
     *            图片名
     * @return true if success
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath, String fileName) {
        try {
            // filePath is relative to the external storage root, e.g. download/testdir/.
            if (!FileUtils.dirExists(filePath)) {
                FileUtils.createDir(filePath);
            }
            File bitmapFile = FileUtils.getOrCreateFile(filePath, fileName);

            // getOrCreateFile returns null only when either argument is an empty string.
            if (bitmapFile == null) {
                AppLog.logError("test", "创建图片文件失败");
                return false;
            }
            FileOutputStream fos;
            fos = new FileOutputStream(bitmapFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            AppLog.logError("", "保存图片文件成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static int calculateSampleSize(BitmapFactory.Options options,
                                           int minSideLength, int maxNumOfPixels) {

        // The lower bound keeps the decoded pixel count within maxNumOfPixels, and the upper bound
        // keeps the shorter side at least minSideLength; -1 turns each bound off.
        final double height = options.outHeight;
        final double width = options.outWidth;
        // Example: 2400 × 2400 with a cap of 1,440,000 gives ceil(sqrt(4)) = 2, halving each side
        // to 1200.
        final int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(height
                * width / maxNumOfPixels));
        final int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(width
                / minSideLength), Math.floor(height / minSideLength));
        // When the two bounds conflict, the pixel cap wins, keeping memory within the limit at the
        // cost of the side length.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With no limits the sample is 1; with only the pixel cap it is the lower bound; whenever
        // minSideLength is set it is the upper bound.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 返回旋转度数来根据exif旋转bitmap正确
     *
     * @param filepath 拍摄图片的文件路径
     *
     */
    public static int readExifRotation(String filepath) {

        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotations map to degrees; flipped or transposed orientations
            // fall to default and give 0, as does a file whose EXIF cannot be read.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
        // 这里缺省值很重要。如果传的是已经处理过的路径在exif角为normal，我们可以确保旋转度为0
    }
}
