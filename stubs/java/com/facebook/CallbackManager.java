// Stand-in for the Facebook sign-in service: hands activity results to the handler registered
// for their request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager
{
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory
    {
        public static CallbackManager create()
        {
            return new Impl();
        }
    }

    /** What a registered handler does with a result of its request code. */
    interface ResultHandler
    {
        void onResult(int resultCode, Intent data);
    }

    class Impl implements CallbackManager
    {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public void register(int requestCode, ResultHandler handler)
        {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data)
        {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null)
            {
                return false;
            }
            handler.onResult(resultCode, data);
            return true;
        }
    }
}
