// Stand-in for fastjson's TypeCollector.MethodCollector: gathers the parameter names of the matched method from its
// local variables, skipping the receiver.
package unnamed;

public class MatchedMethod {
    public final int ignoreCount;
    public final int paramCount;
    public boolean collected;
    private final StringBuilder result = new StringBuilder();

    public MatchedMethod(int ignoreCount, int paramCount) {
        this.ignoreCount = ignoreCount;
        this.paramCount = paramCount;
    }

    public void visitLocalVariable(String name, int index) {
        if (index >= ignoreCount && index < ignoreCount + paramCount) {
            result.append(',').append(name);
            collected = true;
        }
    }

    public String getResult() {
        return result.length() != 0 ? result.substring(1) : "";
    }
}
