/*
 * Reads the Java file named by the first argument and parses it at the latest language level the
 * library supports. For each method declaration containing at least one call, it prints the
 * method's name, its line and the names of the calls under it. The first search picks the methods,
 * and a second search inside each one lists its calls in visiting order.
 */
import com.zalviren.shaded.org.eclipse.jdt.core.JavaCore;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.AST;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTParser;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.CompilationUnit;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.MethodDeclaration;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.MethodInvocation;
import com.zalviren.synth4j.astmatchers.ASTMatchers;
import com.zalviren.synth4j.astmatchers.ASTRegex;
import com.zalviren.synth4j.astmatchers.MatchResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Prints each method of the Java file named on the command line, with the calls made in it.
 */
public class FindCalls {

    public static void main(String[] args) throws Exception {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        Map<String, String> options = JavaCore.getOptions();
        // Sets compliance, source and target in the options map to the latest supported level
        // before the map is given to the parser.
        JavaCore.setComplianceOptions(JavaCore.latestSupportedJavaVersion(), options);
        parser.setCompilerOptions(options);
        // args[0] must be present; Files.readString decodes the file as UTF-8.
        parser.setSource(Files.readString(Path.of(args[0])).toCharArray());
        CompilationUnit unit = (CompilationUnit) parser.createAST(null);

        ASTRegex<MethodDeclaration> methodsWithCalls = ASTRegex.isA(MethodDeclaration.class).captureAs("method")
                .hasDescendant(ASTRegex.isA(MethodInvocation.class));

        for (MatchResult match : ASTMatchers.findAll(unit, methodsWithCalls)) {
            // The cast is needed because captures are returned as plain nodes.
            MethodDeclaration method = (MethodDeclaration) match.get("method");
            // Searching the whole subtree also lists calls inside nested classes or lambdas, and a
            // name repeats once per call.
            String calls = ASTMatchers.findNodes(method, ASTRegex.isA(MethodInvocation.class)).stream()
                    .map(call -> call.getName().getIdentifier())
                    .collect(Collectors.joining(", "));
            // A method's start position includes any attached Javadoc, so the printed line can be
            // that comment's first line.
            System.out.println(method.getName() + " (line " + unit.getLineNumber(method.getStartPosition()) + "): " + calls);
        }
    }

}
