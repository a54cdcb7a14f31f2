// Stand-in for the operand callbacks of Apache POI's formula token decoding (org.apache.poi.ss.formula,
// named here under the package the app's shrunken code gives it).
package formulaops;

public interface OperandVisitor {
    void visitHighWord(int value);

    void visitIndexed(int operandClass, int index);

    void visitClassCode(int operandClass);

    void visitRaw(int operand);
}
