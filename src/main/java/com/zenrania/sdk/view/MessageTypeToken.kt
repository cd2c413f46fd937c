/*
 * Declares a private Gson type token for string-keyed maps of JSON elements.
 */
package com.zenrania.sdk.view

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

private class MessageTypeToken : TypeToken<Map<String, JsonElement>>()
