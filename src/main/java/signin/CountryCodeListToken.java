/*
 * Subclasses Gson's TypeToken so that getType keeps the full ArrayList<CountryCode> type, which
 * erasure would otherwise lose.
 */
package signin;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.core.model.entities.CountryCode;

public final class CountryCodeListToken extends TypeToken<ArrayList<CountryCode>> {
   CountryCodeListToken() {
   }
}
