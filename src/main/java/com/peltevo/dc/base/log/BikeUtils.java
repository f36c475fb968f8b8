/*
 * Small static helpers for converting map coordinates to GPS through GcjToWgsConverter, building
 * compact UUIDs, formatting fees to one decimal place, parsing numbers without throwing, matching
 * bike type codes and cutting fixed-length pieces out of scanned codes. The fee methods share the
 * one DecimalFormat; no other state is kept between calls.
 */
package com.peltevo.dc.base.log;

import com.peltevo.dc.base.model.GpsPoint;
import com.peltevo.dc.base.price.GcjToWgsConverter;

import java.text.DecimalFormat;
import java.util.UUID;

public class BikeUtils {



    /**
     * Pattern #0.0 keeps exactly one decimal place and at least one integer digit, so 0.04 formats
     * as 0.0 and 165 as 165.0.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.0");

    /**
     * A point in map (AMap) coordinates back in GPS coordinates, as the server keeps them.
     */
    public static GpsPoint toGps(double latitude, double longitude){
        GcjToWgsConverter converter = new GcjToWgsConverter(latitude, longitude);
        return converter.convert();
    }



    //UUid
    public static String  generateUuid(){
        // A random UUID string is 36 characters with hyphens at indexes 8, 13, 18 and 23; the
        // substrings skip those four, leaving 32 hex digits.
        String s = UUID.randomUUID().toString();
        //去掉”-“符号

        return s.substring(0,8)+s.substring(9,13)+s.substring(14,18)+s.substring(19,23)+s.substring(24);

    }



    /**
     * 根据骑行距离分段算钱
     * @param rideDistance 骑行距离
     */
    public static String formatTieredFee(double rideDistance){

       // Up to 200,000 the whole distance is charged at 0.275; above that and up to 1,000,000 it
       // is 55,000 plus 0.105 on the excess, so 300,000 gives 55,000 + 10,500 = 65,500; above
       // 1,000,000 the whole distance is charged at 0.139, which meets the middle tier at 139,000.
       double fee = 0;
        if (rideDistance <=  200 * 1000) {
            fee = 0.275 * rideDistance;
        }else if(rideDistance <=  1000*1000 && rideDistance>200 * 1000){
               fee = 55 * 1000 + (rideDistance - 200 * 1000)*0.105;
        }else {
            fee = 0.139 *rideDistance;
        }
        return decimalFormat.format(fee);
    }

    /**
     * 根据骑单车数量和套餐时间乘以的基本单位的fee
     * @param numberPeople
     * @param timing
     * @param baseFee
     */
    public static String formatFeeWithSurcharge(double baseFee, int numberPeople, double timing){
        // Multiplies the three inputs and adds 5 percent, e.g. 10 × 2 × 1.5 × 1.05 = 31.5.
        return  decimalFormat.format(baseFee * numberPeople * (timing) * 1.05);

    }


    public static String formatDurationFee(long seconds){
        // Charges 330 per 1,800 seconds, prorated, so 900 seconds gives 165.0.
        double price = seconds * 330.0/(60 * 30);

        return decimalFormat.format(price);
    }


    public static boolean isNullOrEmpty(String str){
        // Only the exact empty string counts as empty; a string of spaces does not.
        return null == str || str.equalsIgnoreCase("");
    }

    public static double parseDoubleSafe(String str){
        try {
            return Double.parseDouble(str);

        } catch (NumberFormatException e){

            // Unparseable input yields 0.0, which callers cannot tell apart from a real zero; null
            // input makes parseDouble throw NullPointerException, which this catch does not cover.
            e.printStackTrace();

        }
        return 0.0;
    }

    /** 车型判断
     *       spec
     *       specS
     *       specK
     */
    public static boolean isSpecBike(String typeCode){
        return "spec".equals(typeCode);
    }

    public static boolean isSpecKBike(String typeCode){
        return "specK".equals(typeCode);
    }

    public static boolean isSpecSBike(String typeCode){
        return "specS".equals(typeCode);
    }

    /**
     * @param code eg:" bike:02001001a"
     * @return "bike:" 之后的前9个字符，不足9个则返回空串
     */
    public static String extractBikeNumber(String code) {
        if (isNullOrEmpty(code)) return "";
        final String keyword = "bike:";
        int index = code.indexOf(keyword);
        // Without "bike:" the code is read from its start; " bike:02001001a" leaves "02001001a",
        // which is nine characters and is returned whole.
        int start = index == -1 ? 0 : index + keyword.length();
        code = code.substring(start);

        if (code .length() >=9){
            return code.substring(0, 9);
        } else return "";

    }

    public static String extractBikeSuffix(String code) {
        if (isNullOrEmpty(code)) return "";
        final String keyword = "bike:";
        int index = code.indexOf(keyword);
        int start = index == -1 ? 0 : index + keyword.length();
        code = code.substring(start);

        // Takes the tenth character after the prefix; the example above leaves only nine, so it
        // yields an empty string.
        if (code .length() >=10){
            return code.substring(9, 10);
        } else return "";

    }

    /**
     *@param code e.g:"02001000a00121eu"
     *@return 前16个字符，不足16个则返回空串
     */
    public static String extractCode16(String code){
        if (isNullOrEmpty(code)) return "";
        if (code .length() >= 16){
            return code.substring(0, 16);
        }else return "";
    }

}
