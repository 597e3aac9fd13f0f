/*
 * Callback interface receiving indexed values, resource/schema/value triples and schema/value
 * pairs.
 */
package SolbeRix;

public interface MessageSink { 
    
    void onIndexedValue(int index, String value); 

    void onTriple(String resource, String factSchema, String factValue);

    void onPair(String factSchema, String factValue);


}
