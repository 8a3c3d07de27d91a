/*
 * Subclasses Gson's TypeToken so that getType reports the Auth type at runtime.
 */
package signin;

import com.google.gson.reflect.TypeToken;

import ru.galvofen.corporate.trainer.core.model.entities.Auth;

public final class AuthToken extends TypeToken<Auth> {
   AuthToken() {
   }
}
