/*
 * Checks how FMLEngine.evaluateFML turns a node string in lenient JSON into a boolean. The node
 * kinds tested are function calls ('F', looked up by name n with arguments r), operators ('O',
 * joining sides l and r by t), sub-expressions ('S', wrapping e) and the bare 'E' node. Each test
 * builds its own engine. The i flag inverts a node, and input the engine can't use gives false.
 */
package com.dalralix.zombiesrun2.fml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.zombiesrun2.fml.functions.FMLFunction;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The FML rules that gifts, scenes and starting decisions rest on. */
@RunWith(RobolectricTestRunner.class)
public class FMLEngineTest {

    /**
     * The built-in ALWAYS function with no arguments and i at 0, which every test here expects to
     * be true. NEVER is the same call with i set to 1, so it is expected to be false.
     */
    private static final String ALWAYS = "{a:'F',n:'ALWAYS',i:0,r:[]}";
    private static final String NEVER = "{a:'F',n:'ALWAYS',i:1,r:[]}";

    /**
     * The sides are put in unquoted, so they must already be node objects; op("and", ALWAYS,
     * NEVER) gives {a:'O',t:'and',l:{...ALWAYS...},r:{...NEVER...}}.
     */
    private static String op(String t, String l, String r) {
        return "{a:'O',t:'" + t + "',l:" + l + ",r:" + r + "}";
    }

    @Test
    public void operatorsCombineTheirSides() {
        FMLEngine engine = new FMLEngine();
        assertTrue(engine.evaluateFML(op("and", ALWAYS, ALWAYS)));
        assertFalse(engine.evaluateFML(op("and", ALWAYS, NEVER)));
        assertTrue(engine.evaluateFML(op("or", NEVER, ALWAYS)));
        // Two true sides give false, which sets xor apart from or.
        assertFalse(engine.evaluateFML(op("xor", ALWAYS, ALWAYS)));
    }

    @Test
    public void subExpressionsAndFunctionsInvert() {
        FMLEngine engine = new FMLEngine();
        assertFalse(engine.evaluateFML("{a:'S',i:1,e:" + ALWAYS + "}"));
        assertTrue(engine.evaluateFML("{a:'S',i:0,e:" + ALWAYS + "}"));
        assertFalse(engine.evaluateFML(NEVER));
        // An 'E' node with no other keys is expected to be true.
        assertTrue(engine.evaluateFML("{a:'E'}"));
    }

    @Test
    public void registeredFunctionGetsItsArguments() {
        FMLEngine engine = new FMLEngine();
        // The engine finds this function by matching getKey() to the node's n, and hands it the
        // node's r array.
        engine.registerFunction(new FMLFunction() {
            @Override
            public boolean evaluate(JSONArray arguments) {
                // optInt(0) gives 0 for an empty array or a non-number, so a call with no
                // arguments is false.
                return arguments.optInt(0) > 3;
            }

            @Override
            public String getKey() {
                return "MORE_THAN_THREE";
            }
        });
        assertTrue(engine.evaluateFML("{a:'F',n:'MORE_THAN_THREE',i:0,r:[4]}"));
        assertFalse(engine.evaluateFML("{a:'F',n:'MORE_THAN_THREE',i:0,r:[2]}"));
    }

    @Test
    public void unknownFunctionIsFalseAndItsInversionTrue() {
        FMLEngine engine = new FMLEngine();
        // A name nobody registered evaluates to false, and i:1 still inverts it, so the inversion
        // is applied after the lookup.
        assertFalse(engine.evaluateFML("{a:'F',n:'NO_SUCH',i:0,r:[]}"));
        assertTrue(engine.evaluateFML("{a:'F',n:'NO_SUCH',i:1,r:[]}"));
    }

    @Test
    public void malformedNodesAreFalse() {
        FMLEngine engine = new FMLEngine();
        assertFalse(engine.evaluateFML("not json"));
        // An operator with no r side gives false rather than throwing.
        assertFalse(engine.evaluateFML("{a:'O',t:'and',l:" + ALWAYS + "}"));
        // An unknown node kind is false.
        assertFalse(engine.evaluateFML("{a:'Q'}"));
    }
}
