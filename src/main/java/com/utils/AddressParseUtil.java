package com.utils;

/**
 * @function address parsing Utility Class
 *
 */
public final class AddressParseUtil {
	  
	private AddressParseUtil(){}
      
    /** 
     *@function parsing ip string such as "192.168.1.55" 
     * For example: 192.168.1.55-> 0xC0A80137
     */  
	public static String ParseDotAddress(String ip) {
		String[] part = ip.split("\\.");

		StringBuilder hex_ip = new StringBuilder();
		for (int ii = part.length; ii > 0; ii--) {

			// Empty parts, as from "1..2", add no digits.
			if (!part[ii - 1].equals("")) {
				int part_int = Integer.parseInt(part[ii - 1]);
				// Values up to 15 get a leading zero so each octet is two hex digits.
				if (part_int > 0x0F) {
					hex_ip.append(Integer.toHexString(part_int));
				} else {
					hex_ip.append("0").append(Integer.toHexString(part_int));
				}
			}
		}

		return "0x" + hex_ip.toString().toUpperCase();
	}
	
    /** 
     *@function parsing ip string such as "0xC0A80137" 
     * For example: 0xC0A80137 -> 192.168.1.55
     */  
	public static String ParseHexString(String hexString) {

		// Only "0x" plus exactly eight hex digits is decoded; any other length returns "".
		if (hexString.length() == 10) {
			String hexDigits = hexString.substring(2);
			StringBuilder ip_builder = new StringBuilder();
			for (int ii = hexDigits.length(); ii > 0; ii -= 2) {
				ip_builder
						.append(Integer.parseInt(
								hexDigits.substring(ii - 2, ii), 16));

				if (ii > 2) {
					ip_builder.append(".");
				}
			}

			return ip_builder.toString();
		}

		return "";
	}

	/**
	 * @function check the address is ip address or not
	 * such as "192.168.1.55:34567"
	 */
	public static boolean isIpAddress(String address){
		if(address != null && address.length() > 0 && !address.equals("")) {
			String[] addressSingle = address.split("\\.");
			// The last part must carry the port after a colon and is not range-checked.
			if (addressSingle.length == 4
					&& addressSingle[3].contains(":")) {
					for(int i=0; i< addressSingle.length-1;i++) {
						// The first three octets must be 1 to 254; a non-numeric part, as in a
						// host name, is no address.
						try {
							if(Integer.parseInt(addressSingle[i]) >= 255 || Integer.parseInt(addressSingle[i]) <= 0) {
								return false;
							}
						} catch (NumberFormatException e) {
							return false;
						}
					}
					return true;
				}
		}
		return false;
	}
}
