package api;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Calendar;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import utils.datetime.DateTime;

/**
 * <p>Builds an HMAC-SHA256 signature from a number.</p>
 * <p>Use {@link RequestSigner#sign(long)} to generate your signature.</p>
 */
public final class RequestSigner {

/**
 * <p>Signs a fixed date string with a key made of that date and the digit sum of the given number.</p>
 *
 * @param number Number whose digits go into the key.
 * @return the signature as a lowercase hex string
 */
public final static String sign(long number) {
        Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(5834765000L);
                DateTime dateTime = new DateTime(calendar);
                String date = dateTime.toString("yyyy-MM-dd");
                int digitSum = 0;
                for (char digit : String.valueOf(number).toCharArray()) {
                digitSum += digit - 48;
                }
                String digitSumText = String.valueOf(digitSum);
                String secret = date + digitSumText;

                try {
                Charset charset = StandardCharsets.UTF_8;
                byte[] keyBytes = secret.getBytes(charset);

                SecretKeySpec keySpec = new SecretKeySpec(keyBytes,"HmacSHA256");
                Mac mac = Mac.getInstance(keySpec.getAlgorithm());
                mac.init(keySpec);
                byte[] message = date.getBytes(charset);

                byte[] hmac = mac.doFinal(message);
                return toHex(hmac);
                } catch (NoSuchAlgorithmException e) {
                throw sneakyThrow(new SignatureException("Error building signature, no such algorithm in device"));
                } catch (InvalidKeyException e) {
                throw sneakyThrow(new SignatureException("Error building signature, invalid data"));
                }
                };

                public final static String toHex(byte[] bytes) {

                StringBuilder sb = new StringBuilder(bytes.length * 2);
                Formatter formatter = new Formatter(sb);
                for (byte b : bytes) {
                formatter.format("%02x", b);
                }
                return sb.toString();
                }

                // throws a checked exception without declaring it
                @SuppressWarnings("unchecked")
                private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
                }
                }
