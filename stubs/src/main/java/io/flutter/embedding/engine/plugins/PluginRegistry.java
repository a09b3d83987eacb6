// Stand-in for Flutter's embedding (engine PluginRegistry): plugins added to an engine.
package io.flutter.embedding.engine.plugins;

/**
 * Only add is here; Flutter's registry also has get, has, remove and removeAll.
 */
public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
