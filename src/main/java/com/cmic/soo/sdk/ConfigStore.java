/*
 * Keeps typed settings in memory in a ConcurrentHashMap, holding strings, booleans, ints, longs
 * and one UmcConfig under the fixed key "current_config". Puts with a null key, or a null string
 * value, are ignored, since ConcurrentHashMap rejects null keys and values. Getters return the
 * supplied default, or "", 0 or 0L, when the key is null or absent. A stored value is cast to the
 * requested type on read, so the same key must be read with the type it was written with. Nothing
 * is persisted.
 */
package com.cmic.soo.sdk;

import com.cmic.soo.sdk.config.UmcConfig;
import com.cmic.soo.sdk.utils.AppLogger;

import java.util.concurrent.ConcurrentHashMap;

public class ConfigStore {

    private ConcurrentHashMap<String, Object> cache;

    public ConfigStore(int initSize){
        // initSize is only the map's initial capacity hint, not a limit.
        cache = new ConcurrentHashMap<>(initSize);
    }

    public void putString(String key, String value) {
        if(key==null||value==null){
            return;
        }
        cache.put(key, value);
    }

    public String getString(String key){
        return getString(key,"");
    }

    public String getString(String key, String defaultValue) {
        if(key!=null&&cache.containsKey(key)){
            return (String)cache.get(key);
        }else {
            return defaultValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        if(key==null){
            return;
        }
        cache.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if(key!=null&&cache.containsKey(key)){
            return (boolean) cache.get(key);
        }else{
            return defaultValue;
        }
    }

    public void putInt(String key, int value) {
        if(key==null){
            return;
        }
        cache.put(key, value);
    }

    public int getInt(String key){
        return getInt(key,0);
    }

    public int getInt(String key, int defaultValue) {
        if(key!=null&&cache.containsKey(key)){
            // The cast unboxes an Integer; for example a key written with putLong holds a Long,
            // and reading it here throws ClassCastException.
            return (int) cache.get(key);
        }else{
            return defaultValue;
        }
    }

    public void putLong(String key, long value) {
        if(key==null){
            return;
        }
        cache.put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        if(key!=null&&cache.containsKey(key)){
            return (long) cache.get(key);
        }else{
            return defaultValue;
        }
    }

    /**
     * Same result as getLong(key, 0).
     */
    public long getLong(String key) {
        if(key!=null&&cache.containsKey(key)){
            return (long) cache.get(key);
        }else{
            return 0;
        }
    }

    public void setUmcConfig(UmcConfig umcConfig){
        if(umcConfig!=null){
            cache.put("current_config", umcConfig);
        }
    }

    public UmcConfig getUmcConfig(){
        UmcConfig umcConfig = (UmcConfig) cache.get("current_config");
        if(umcConfig!=null){
            return umcConfig;
        }else{
            AppLogger.error("UmcConfigBean为空","请核查");
            // When no config has been set, logs an error and returns a new default-built config
            // that is not stored, so every such call builds another one.
            return new UmcConfig.UmcConfigBuilder().build();
        }
    }
}
