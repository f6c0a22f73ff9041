// Stand-in for the host (Forge 47): finds the event type of a listener given as a lambda or method reference.
package net.minecraftforge.eventbus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The event type of a listener is found, in order, from: a real class implementing Consumer&lt;X&gt;;
 * a compiled lambda class whose accept(Object) casts its argument; and otherwise (the usual case:
 * Java and Kotlin compile lambdas and method references to invokedynamic LambdaMetafactory calls)
 * from the class file of the caller of addListener: the invokedynamic that built the consumer, just
 * before the call instruction that StackWalker reports, carries the instantiated method type
 * (EventType)V.
 */
final class LambdaEventType {
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
    private static final Map<String, List<Insn>> METHOD_CACHE = new ConcurrentHashMap<>();

    /** One bytecode instruction: its offset, opcode and, for invokedynamic, what it carries. */
    private record Insn(int offset, int opcode, String indyDesc, Handle bootstrap, Object[] bootstrapArgs) {
    }

    private LambdaEventType() {
    }

    @SuppressWarnings("unchecked")
    static <T> Class<T> resolve(Consumer<?> consumer) {
        Class<?> fromClass = fromConsumerClass(consumer.getClass());
        if (fromClass != null) return (Class<T>) fromClass;
        Optional<StackWalker.StackFrame> caller = WALKER.walk(frames -> frames
                .filter(f -> !f.getDeclaringClass().getName().startsWith("net.minecraftforge.eventbus."))
                .findFirst());
        if (caller.isPresent()) {
            Class<?> found = fromCaller(caller.get());
            if (found != null) return (Class<T>) found;
        }
        // In this stub, an unresolvable listener type throws IllegalArgumentException, whereas
        // Forge's addListener logs an error and throws IllegalStateException.
        throw new IllegalArgumentException("Cannot find the event type of listener " + consumer
                + (caller.map(f -> " added at " + f).orElse("")) + "; use addListener(priority, receiveCanceled, eventType, listener)");
    }

    private static Class<?> fromConsumerClass(Class<?> c) {
        if (c.isHidden() || c.isSynthetic()) return null;
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Type t : k.getGenericInterfaces()) {
                if (t instanceof ParameterizedType pt && pt.getRawType() == Consumer.class
                        && pt.getActualTypeArguments()[0] instanceof Class<?> arg && arg != Object.class) {
                    return arg;
                }
            }
        }
        // A compiled lambda class: accept(Object) casts its argument to the event type first.
        byte[] bytes = classBytes(c);
        if (bytes == null) return null;
        String[] cast = new String[1];
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                if (!name.equals("accept") || !descriptor.equals("(Ljava/lang/Object;)V")) return null;
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public void visitTypeInsn(int opcode, String type) {
                        if (opcode == Opcodes.CHECKCAST && cast[0] == null) cast[0] = type;
                    }
                };
            }
        }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return cast[0] == null ? null : load(cast[0], c.getClassLoader());
    }

    private static Class<?> fromCaller(StackWalker.StackFrame frame) {
        Class<?> owner = frame.getDeclaringClass();
        String key = owner.getName() + "." + frame.getMethodName() + frame.getDescriptor();
        List<Insn> insns = METHOD_CACHE.computeIfAbsent(key, k -> readMethod(owner, frame.getMethodName(), frame.getDescriptor()));
        if (insns.isEmpty()) return null;
        int bci = frame.getByteCodeIndex();
        int at = -1;
        for (int i = 0; i < insns.size(); i++) {
            if (insns.get(i).offset == bci) {
                at = i;
                break;
            }
        }
        if (at < 0) return null;
        // The consumer is the last argument, so its invokedynamic comes right before the call
        // (a checkcast may stand between them).
        for (int i = at - 1; i >= 0 && i >= at - 3; i--) {
            Insn insn = insns.get(i);
            if (insn.opcode == Opcodes.CHECKCAST) continue;
            if (insn.opcode != Opcodes.INVOKEDYNAMIC) return null;
            if (!insn.bootstrap.getOwner().equals("java/lang/invoke/LambdaMetafactory")
                    || insn.bootstrapArgs.length < 3
                    || !(insn.bootstrapArgs[2] instanceof org.objectweb.asm.Type instantiated)) {
                return null;
            }
            org.objectweb.asm.Type[] args = instantiated.getArgumentTypes();
            if (args.length != 1 || args[0].getSort() != org.objectweb.asm.Type.OBJECT) return null;
            return load(args[0].getInternalName(), owner.getClassLoader());
        }
        return null;
    }

    private static Class<?> load(String internalName, ClassLoader loader) {
        try {
            return Class.forName(internalName.replace('/', '.'), false,
                    loader != null ? loader : LambdaEventType.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static byte[] classBytes(Class<?> c) {
        ClassLoader loader = c.getClassLoader();
        if (loader == null) loader = ClassLoader.getSystemClassLoader();
        try (InputStream in = loader.getResourceAsStream(c.getName().replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** The instructions of one method: opcodes from ASM, offsets from the raw Code attribute. */
    private static List<Insn> readMethod(Class<?> owner, String methodName, String methodDesc) {
        byte[] bytes = classBytes(owner);
        if (bytes == null) return List.of();
        ClassReader reader = new ClassReader(bytes);
        List<Insn> insns = new ArrayList<>();
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                if (!name.equals(methodName) || !descriptor.equals(methodDesc)) return null;
                return new MethodVisitor(Opcodes.ASM9) {
                    private void add(int opcode) {
                        insns.add(new Insn(-1, opcode, null, null, null));
                    }

                    @Override
                    public void visitInsn(int opcode) {
                        add(opcode);
                    }

                    @Override
                    public void visitIntInsn(int opcode, int operand) {
                        add(opcode);
                    }

                    @Override
                    public void visitVarInsn(int opcode, int varIndex) {
                        add(opcode);
                    }

                    @Override
                    public void visitTypeInsn(int opcode, String type) {
                        add(opcode);
                    }

                    @Override
                    public void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
                        add(opcode);
                    }

                    @Override
                    public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
                        add(opcode);
                    }

                    @Override
                    public void visitInvokeDynamicInsn(String name, String descriptor, Handle bsm, Object... bsmArgs) {
                        insns.add(new Insn(-1, Opcodes.INVOKEDYNAMIC, descriptor, bsm, bsmArgs));
                    }

                    @Override
                    public void visitJumpInsn(int opcode, Label label) {
                        add(opcode);
                    }

                    @Override
                    public void visitLdcInsn(Object value) {
                        add(Opcodes.LDC);
                    }

                    @Override
                    public void visitIincInsn(int varIndex, int increment) {
                        add(Opcodes.IINC);
                    }

                    @Override
                    public void visitTableSwitchInsn(int min, int max, Label dflt, Label... labels) {
                        add(Opcodes.TABLESWITCH);
                    }

                    @Override
                    public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] labels) {
                        add(Opcodes.LOOKUPSWITCH);
                    }

                    @Override
                    public void visitMultiANewArrayInsn(String descriptor, int numDimensions) {
                        add(Opcodes.MULTIANEWARRAY);
                    }
                };
            }
        }, ClassReader.SKIP_FRAMES);
        int[] offsets = codeOffsets(reader, methodName, methodDesc);
        if (offsets == null || offsets.length != insns.size()) return List.of();
        List<Insn> result = new ArrayList<>(insns.size());
        for (int i = 0; i < insns.size(); i++) {
            Insn insn = insns.get(i);
            result.add(new Insn(offsets[i], insn.opcode, insn.indyDesc, insn.bootstrap, insn.bootstrapArgs));
        }
        return result;
    }

    /** The offset of every instruction of the method, read from its Code attribute. */
    private static int[] codeOffsets(ClassReader reader, String methodName, String methodDesc) {
        char[] buf = new char[reader.getMaxStringLength()];
        int u = reader.header + 6;
        u += 2 + 2 * reader.readUnsignedShort(u);
        int fields = reader.readUnsignedShort(u);
        u += 2;
        for (int i = 0; i < fields; i++) u = skipMember(reader, u);
        int methods = reader.readUnsignedShort(u);
        u += 2;
        for (int i = 0; i < methods; i++) {
            String name = reader.readUTF8(u + 2, buf);
            String desc = reader.readUTF8(u + 4, buf);
            int attributes = reader.readUnsignedShort(u + 6);
            int a = u + 8;
            for (int j = 0; j < attributes; j++) {
                String attrName = reader.readUTF8(a, buf);
                int length = reader.readInt(a + 2);
                if (name.equals(methodName) && desc.equals(methodDesc) && attrName.equals("Code")) {
                    int codeLength = reader.readInt(a + 10);
                    return scanCode(reader, a + 14, codeLength);
                }
                a += 6 + length;
            }
            u = a;
        }
        return null;
    }

    private static int skipMember(ClassReader reader, int u) {
        int attributes = reader.readUnsignedShort(u + 6);
        int a = u + 8;
        for (int j = 0; j < attributes; j++) a += 6 + reader.readInt(a + 2);
        return a;
    }

    private static int[] scanCode(ClassReader reader, int start, int length) {
        List<Integer> offsets = new ArrayList<>();
        int pc = 0;
        while (pc < length) {
            offsets.add(pc);
            int op = reader.readByte(start + pc);
            pc += instructionLength(reader, start, pc, op);
        }
        return offsets.stream().mapToInt(Integer::intValue).toArray();
    }

    private static int instructionLength(ClassReader reader, int start, int pc, int op) {
        switch (op) {
            case 0x10, 0x12, 0x15, 0x16, 0x17, 0x18, 0x19, 0x36, 0x37, 0x38, 0x39, 0x3a, 0xa9, 0xbc:
                return 2;
            case 0x11, 0x13, 0x14, 0x84, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xbb, 0xbd, 0xc0, 0xc1, 0xc6, 0xc7:
                return 3;
            case 0xc5:
                return 4;
            case 0xb9, 0xba, 0xc8, 0xc9:
                return 5;
            case 0xc4:
                return reader.readByte(start + pc + 1) == 0x84 ? 6 : 4;
            case 0xaa: {
                int p = pc + 1 + ((4 - ((pc + 1) % 4)) % 4);
                int low = reader.readInt(start + p + 4);
                int high = reader.readInt(start + p + 8);
                return p + 12 + 4 * (high - low + 1) - pc;
            }
            case 0xab: {
                int p = pc + 1 + ((4 - ((pc + 1) % 4)) % 4);
                int pairs = reader.readInt(start + p + 4);
                return p + 8 + 8 * pairs - pc;
            }
            default:
                if (op >= 0x99 && op <= 0xa8) return 3;
                return 1;
        }
    }
}
