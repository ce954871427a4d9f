/*
 * Null-tolerant string helpers: an emptiness test, a conversion of any object to text, and a
 * hand-rolled hash.
 */
package com.example.mrluo.spa.utils;

public class StringUtils {

	    public static boolean isEmpty(String str) {
	        // Only null or a length of zero counts as empty; a string of spaces does not.
	        return str == null || str.length() <= 0 ? true : false;
	    }
	    
	    public static String convertObjectToString(Object src) {
	    	String result = "";
	        // Null yields an empty string. Every branch produces the same text as src.toString();
	        // for example, Double 1.0 becomes "1.0".
	        if (src != null) {
	            if(src instanceof String)
	                result = ((String)src).toString();
	            else if(src instanceof Integer)
	                result = ((Integer)src).intValue()+"";
	            else if(src instanceof Long)
	                result = ((Long)src).longValue()+"";
	            else if(src instanceof Double)
	                result = ((Double)src).doubleValue()+"";
	            else if(src instanceof Float)
	                result = ((Float)src).floatValue()+"";
	            else if(src instanceof Short)
	                result = ((Short)src).shortValue()+"";
	            else if(src instanceof Byte)
	                result = ((Byte)src).byteValue()+"";
	            else if(src instanceof Boolean)
	                result = ((Boolean)src).toString()+"";
	            else if(src instanceof Character)
	                result = ((Character)src).toString()+"";
	            else
	                result = src.toString();
	        }
	        return result;
	    }
	    
	    /**
	     * Uses the same recurrence as String.hashCode, with int overflow wrapping. For example,
	     * "ab" gives 31*97+98 = 3105, and "" gives 0. A null argument throws NullPointerException.
	     */
	    public static int hashCode(String str){
	        int hash = 0;
	        if(str.length()>0){
	            char[] chs = str.toCharArray();
	            for(int i=0;i<chs.length;i++){
	                hash = 31*hash + chs[i];
	            }
	        }
	        return hash;
	    }	
}
