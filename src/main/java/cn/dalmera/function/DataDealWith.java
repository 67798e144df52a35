/*
 * Provides hex and byte conversions, MD5 digests, a 16-bit CRC and the framing used for device
 * messages. createPackage builds a frame holding the serial number and 8 random bytes in clear,
 * then the payload and a CRC. It scrambles the frame from byte 28 with a 16-byte key taken from
 * AppKey and the MD5 of that key, serial and random bytes, then Base64-encodes it inside square
 * brackets. decodePackage rebuilds the same key from the clear bytes and its own AppKey. It undoes
 * the scrambling, checks the serial and the CRC and returns the payload, or an empty array on any
 * mismatch. The Send_ methods wrap a payload string through createPackage into ASCII bytes.
 */
package cn.dalmera.function;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Random;

public class DataDealWith {

	/**
	 * Each byte becomes two uppercase hex digits, zero-padded, so {0x0A, 0xFF} gives "0AFF"; count
	 * is cut down when it would run past the array.
	 */
	public static String BytesToHexString(byte[] b, int offset, int count) {
        String ret = "";
        if(offset < b.length){
        	if(offset+count > b.length){
        		count = b.length-offset;
        	}
        	for (int i = offset; i < offset+count ; i++) {
                                  int v = b[i] & 0xFF;
                                  String hv = Integer.toHexString(v).toUpperCase();
                                  if (hv.length() < 2) {
                                            ret += 0;
                                  }

                                  ret += hv;
                        }
        	return ret;
        }else{
        	return b.toString();
        }
        
	}
	
	//字符串转换成字节数组
	  public static byte[] HexStringToBytes(String source)
	  {
		    // Returns null for null or empty input. Spaces are removed and letters uppercased
		    // first, so "0a 1B" becomes "0A1B" and then {0x0A, 0x1B}.
		    byte[] d = null;
	        if (source == null || source.equals(""))
		        return d;
	        source = source.toUpperCase().replaceAll(" ", "");
		    int strLen = source.length();
		    // An odd-length string loses its final digit, because only full pairs are read.
		    d = new byte[strLen / 2];
		    char[] hexChars = source.toCharArray();
		    for (int i = 0; i < strLen / 2; i++) {
		      int pos = i * 2;
		      d[i] = (byte)(charToByte(hexChars[pos]) << 4 | charToByte(hexChars[(pos + 1)]));
		    }
		    return d;
		  }
		 
		/**
		 * Only uppercase hex digits map to 0 through 15, which is why HexStringToBytes uppercases
		 * its input first.
		 */
		public static byte charToByte(char c)
		  {
		    return (byte)"0123456789ABCDEF".indexOf(c);
		 }
	
        // 摘要转十六进制字符串
        public  String MD5(String sourceStr) {
        	   char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
        	    '9', 'A', 'B', 'C', 'D', 'E', 'F' };
            String result = null;
            try {
                // Uses the platform default charset, so non-ASCII input can hash differently on
                // different devices. The result is 32 uppercase hex characters, or null if the
                // digest cannot be created.
                byte[] btInput = sourceStr.getBytes();
                // 获得摘要算法的 MessageDigest 对象
                MessageDigest mdInst = MessageDigest.getInstance("MD5");
                // 使用指定的字节更新摘要
                mdInst.update(btInput);
                byte[] md = mdInst.digest();
                int j = md.length;
                char str[] = new char[j*2];
                int k = 0;
                for (int i = 0; i < j; i++) {
                    byte byte0 = md[i];
                    // The byte is sign-extended to int, but masking after the shift keeps only the
                    // high nibble, so 0xA5 gives 'A' and then '5'.
                    str[k++] = hexDigits[byte0 >>> 4 & 0xF];
                    str[k++] = hexDigits[byte0 & 0xF];
                }
                result = new String(str);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        
        // CRC-CCITT 校验（多项式 0x1021，初值 0）
        public static char CCITT(byte[] Buf, int offset, int Len)
        {
            // char serves as an unsigned 16-bit register, so shifts and XORs wrap at 16 bits.
            char GX = 0X1021;
            char crc = 0;
            for (int i = offset; i < offset+Len; i++)
            {
                // A negative byte sign-extends into the char, for example 0x80 becomes 0xFF80. The
                // shift by 8 drops the extra bits and leaves 0x8000, so only the byte itself
                // reaches the high half.
                char temData = (char)Buf[i];
                temData <<= 8; crc = (char)(crc ^ temData);
                for (int j = 0; j < 8; j++)
                {
                    char MSB = (char)(crc & 0X8000); crc <<= 1;
                    if (MSB != 0) crc = (char)(crc ^ GX);
                }
            }
            return crc;
        }
        
        // 包结构：sn(16) + 随机数(8) + 命令 + CRC(4)，命令和 CRC 部分用密钥加密后 Base64 编码
        public static String createPackage(String sn, String AppKey,byte[] value) throws UnsupportedEncodingException
        {
            // srcKey layout: bytes 0 to 15 hold AppKey right-aligned, bytes 16 to 31 the serial,
            // and bytes 32 to 39 the random bytes. All 40 bytes are fed to MD5.
            byte[] srcKey = new byte[40], DesKey, Md5Key, Buffer;
            
            DesKey = (AppKey.length() > 16?AppKey.substring(0, 16):AppKey).getBytes("ASCII");
            // At most 16 ASCII characters are used, right-aligned after zero padding. AppKey "key"
            // gives 13 zero bytes followed by 'k','e','y' as the additive key.
            System.arraycopy(DesKey, 0, srcKey, 16 - DesKey.length, DesKey.length);
            DesKey = new byte[16];
            System.arraycopy(srcKey, 0, DesKey, 0, DesKey.length);
            // The serial must be hex of at most 32 digits, or substring throws. "ABCD" is padded
            // to 28 zeros plus "ABCD", which gives 16 bytes ending 0xAB, 0xCD.
            Buffer = HexStringToBytes(String.format("%s%s", "00000000000000000000000000000000".substring(sn.length()), sn));
            System.arraycopy(Buffer, 0, srcKey, 16, Buffer.length);
            Buffer = new byte[8];
            new Random().nextBytes(Buffer);
            System.arraycopy(Buffer, 0, srcKey, 32, Buffer.length);
            Md5Key = MD5(srcKey);
            Buffer = value;
            // Frame layout: 24 clear bytes (serial plus random), then the payload, then 4 check
            // bytes.
            byte[] packages = new byte[Buffer.length + 24 + 4];
            System.arraycopy(srcKey, 16, packages, 0, 24);
            System.arraycopy(Buffer, 0, packages, 24, Buffer.length);
            // The CRC covers the clear bytes and the unscrambled payload. It is stored high byte
            // first, followed by the bitwise complement of both bytes.
            char crc = CCITT(packages, 0, packages.length - 4);
            packages[packages.length - 4] = (byte)(crc >> 8);
            packages[packages.length - 3] = (byte)crc;
            packages[packages.length - 2] = (byte)~(crc >> 8);
            packages[packages.length - 1] = (byte)~crc;
            // The key index cycles 0 to 15 while j runs from byte 28 to the end. Each byte has the
            // key byte added and is then XORed with the digest byte, which decodePackage undoes in
            // reverse order.
            for (int i = 0, j = 28; j < packages.length; i++, j++)
            {
                if (i > 15)
                {
                    i = 0;
                }
                packages[j] = (byte)(packages[j] + DesKey[i]);
                packages[j] = (byte)(packages[j] ^ Md5Key[i]);
            }
            return String.format("[%s]", Base64.encode(packages));
        }
        
        
        /**
         * Returns the 16-byte digest, or null if the MD5 algorithm cannot be obtained.
         */
        public static byte[] MD5(byte[] source) {
            byte[] result = null;
            try {
                
                // 获得摘要算法的 MessageDigest 对象
                MessageDigest mdInst = MessageDigest.getInstance("MD5");
                // 使用指定的字节更新摘要
                mdInst.update(source);
                result = mdInst.digest();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        
        // 解密并校验数据包，失败时返回空数组
        public static byte[] decodePackage(String sn, String AppKey,byte[] value) throws UnsupportedEncodingException
        {
            // value is the bracketed Base64 text as ASCII bytes. A Base64 failure, a serial
            // mismatch or a failed check all give an empty array.
            byte[] srcKey,packages,DesKey;
            if(new String(value,"ASCII").length()>0){
            	// Drops the first and last characters, the brackets added by createPackage.
            	String cmd = new String(value,"ASCII").substring(1, value.length-1);
            	try{
            		packages = Base64.decode(cmd);
            	}catch(Exception ex){
            		return new byte[0];
            	}
            	
            	srcKey = new byte[40];
            	DesKey = (AppKey.length() > 16?AppKey.substring(0, 16):AppKey).getBytes("ASCII");
            	System.arraycopy(DesKey, 0, srcKey, 16 - DesKey.length, DesKey.length);
            	DesKey = new byte[16];
            	System.arraycopy(srcKey, 0, DesKey, 0, 16);
            	// The expected serial keeps its last 32 characters and is left-padded with zeros
            	// to 32. The comparison with the uppercase hex of the first 16 bytes is
            	// case-sensitive, so a lowercase serial never matches.
            	sn = (sn.length() > 32) ? sn.substring(sn.length() - 32, sn.length()) : sn;
            	sn = String.format("%s%s", "00000000000000000000000000000000".substring(0, 32 - sn.length()), sn);
            	if (sn.equals(BytesToHexString(packages,0, 16)))
            	{
            		// The clear serial and random bytes from the frame restore srcKey, giving the
            		// same MD5 key the sender used.
            		System.arraycopy(packages, 0, srcKey, 16, 16);
            		System.arraycopy(packages, 16, srcKey, 32, 8);
            		byte[] Md5Key = MD5(srcKey);
            		
            		for (int i = 0, j = 28; j < packages.length; i++, j++)
            		{
            			if (i > 15)
            			{
            				i = 0;
            			}
            			packages[j] = (byte)(packages[j] ^ Md5Key[i]);
            			packages[j] = (byte)(packages[j] - DesKey[i]);
            		}
            		char crc = CCITT(packages, 0, packages.length - 4);
            		// Frame bytes are masked with 0xFF because Java bytes are signed and would
            		// otherwise sign-extend before the comparison.
            		if ((char)(crc >> 8) == (char)(packages[packages.length - 4] & 0x000000FF) && (char)(crc & 0X000000FF) == (char)(packages[packages.length - 3] & 0x000000FF))
            		{
            			if ((byte)~packages[packages.length - 4] == packages[packages.length - 2] && (byte)~packages[packages.length - 3] == packages[packages.length - 1])
            			{
            				// The payload is everything between the 24 clear bytes and the 4 check
            				// bytes.
            				byte[] ret = new byte[packages.length - 28];
            				System.arraycopy(packages, 24, ret, 0, ret.length);
            				return ret;
            			}
            			else
            			{
            				return new byte[0];
            			}
            		}
            		else
            		{
            			return new byte[0];
            		}
            	}
            }
            return new byte[0];
        }
        
        /**
         * The payload is the serial's own text bytes in the default charset. The returned value is
         * the bracketed Base64 string in ASCII.
         */
        public static byte[] Send_Request(String sn, String Appkey) throws UnsupportedEncodingException {
        	String data = "" + sn;
        	return createPackage(sn, Appkey, data.getBytes()).getBytes("ASCII");
		}

		public static byte[] Send_DriveInfo(String sn, String Appkey) throws UnsupportedEncodingException {
			String data = String.format("", sn);
        	return createPackage(sn, Appkey, data.getBytes()).getBytes("ASCII");
		}
		
		public static byte[] Send_DriveStatus(String sn, String Appkey) throws UnsupportedEncodingException {
			String data = String.format("",sn);
        	return createPackage(sn, Appkey, data.getBytes()).getBytes("ASCII");
		}
		
		public static byte[] Send_InfraredStudy(String sn, String Appkey) throws UnsupportedEncodingException {
			String data = String.format("", sn);
        	return createPackage(sn, Appkey, data.getBytes()).getBytes("ASCII");
		}
		
		public static byte[] Send_InfraredControl(String sn, String Appkey) throws UnsupportedEncodingException {
			String data = String.format("", sn);
        	return createPackage(sn, Appkey, data.getBytes()).getBytes("ASCII");
		}
		
		public static byte[] Send_DriveControl(String sn, String Appkey) throws UnsupportedEncodingException {
			String data = String.format("", sn);
        	return createPackage(sn, Appkey, data.getBytes()).getBytes("ASCII");
		}
		
		/**
		 * otherHex is sent as its characters' bytes, not decoded from hex.
		 */
		public static byte[] Send_DataForwarding(String sn, String Appkey,String otherHex) throws UnsupportedEncodingException {
			String data = "" + otherHex;
        	return createPackage(sn, Appkey, data.getBytes()).getBytes("ASCII");
		}
}
