// Stand-in for fl0, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

/** Event ids of the engine's reports. */
public enum fl0 {
    EVENT_ID_DG_ENGINE_NULL_HANDLE,
    EVENT_ID_DG_ENGINE_NULL_QUERY_SIGNALS,
    EVENT_ID_ORCAS_ENGINE_COMPOSE_STATE
}
