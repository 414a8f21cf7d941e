/*
 * Assembles a JVM class file in memory. The add methods append constant-pool entries to pool and
 * deduplicate them through a chained hash table of Symbol entries, probed with three reusable
 * scratch keys; each new entry takes the next index from constantCount. visit records the header
 * and turns the class, superclass and interface names into pool indices. toByteArray then sizes
 * and writes the whole file, walking the field and method chains that start at firstField and
 * firstMethod.
 */
package unnamed;

public class ClassWriter {
    public int version;
    public int accessFlags;
    public int nameIndex;
    public String name;
    public int superClassIndex;
    public int interfaceCount;
    public int[] interfaceIndices;
    public FieldWriter firstField;
    public FieldWriter lastField;
    public MethodWriter firstMethod;
    public MethodWriter lastMethod;
    /**
     * Pool indices start at 1 because the class file format reserves index 0; after n entries this
     * holds n + 1, which is the constant_pool_count written out.
     */
    public int constantCount = 1;
    public final ByteVector pool = new ByteVector();
    public Symbol[] entries;
    /**
     * 256 buckets with a resize limit of 192, three quarters of the table.
     */
    public int threshold = (int) ((entries = new Symbol[256]).length * 0.75);
    /**
     * Mutable probe keys: memberKey for refs, stringKey for class, string and name-and-type,
     * intKey for UTF-8 and integers, so an inner add never overwrites the key its caller is still
     * about to store.
     */
    public final Symbol intKey = new Symbol();
    public final Symbol stringKey = new Symbol();
    public final Symbol memberKey = new Symbol();

    public ClassWriter() {
        this(0);
    }

    /**
     * Buckets by hash modulo table length, so hash must be non-negative; walks the chain until an
     * entry with the same tag matches the key, returning null when none does.
     */
    public final Symbol get(Symbol key) {
        Symbol entry = entries[key.hash % entries.length];
        while (entry != null && (entry.type != key.type || !key.matches(entry))) {
            entry = entry.next;
        }
        return entry;
    }

    public Symbol addClass(String internalName) {
        // Tag 7 is CONSTANT_Class; the entry holds the index of the UTF-8 name.
        stringKey.set(7, internalName, null, null);
        Symbol key = get(stringKey);
        if (key == null) {
            // addUtf8 runs as an argument before the tag is written, so the name's bytes and its
            // lower index both precede this entry, keeping byte order in pool equal to index
            // order.
            pool.putByteAndShort(7, addUtf8(internalName));
            key = new Symbol(constantCount++, stringKey);
            put(key);
        }
        return key;
    }

    public Symbol addConstant(Object constant) {
        // Integers are deduplicated under tag 3 with their four-byte value; strings and types go
        // to the matching add method.
        if (constant instanceof Integer) {
            int value = (Integer) constant;
            intKey.setValue(value);
            Symbol key = get(intKey);
            if (key == null) {
                pool.putByte(3).putInt(value);
                key = new Symbol(constantCount++, intKey);
                put(key);
            }
            return key;
        } else if (constant instanceof String) {
            return addString((String) constant);
        } else if (constant instanceof TypeDescriptor) {
            TypeDescriptor type = (TypeDescriptor) constant;
            // Sort 10 stores the internal name and any other sort its descriptor, both as a class
            // constant.
            return addClass(type.sort == 10 ? type.getInternalName() : type.getDescriptor());
        } else {
            throw new IllegalArgumentException("value " + constant);
        }
    }

    public Symbol addFieldRef(String ownerName, String memberName, String desc) {
        memberKey.set(9, ownerName, memberName, desc);
        Symbol key = get(memberKey);
        if (key == null) {
            // The owner and name-and-type entries are created before any byte of this tag-9 entry
            // is written, for the same ordering reason as in addClass.
            int nameIdx = addClass(ownerName).index;
            int memberIdx = addNameAndType(memberName, desc).index;
            pool.putByteAndShort(9, nameIdx).putShort(memberIdx);
            key = new Symbol(constantCount++, memberKey);
            put(key);
        }
        return key;
    }

    public Symbol addMethodRef(String ownerName, String memberName, String desc, boolean isInterface) {
        // Tag 11 marks an interface method reference and 10 a class method reference; both share
        // the ref layout and the memberKey lookup.
        int tag = isInterface ? 11 : 10;
        memberKey.set(tag, ownerName, memberName, desc);
        Symbol key = get(memberKey);
        if (key == null) {
            int nameIdx = addClass(ownerName).index;
            int memberIdx = addNameAndType(memberName, desc).index;
            pool.putByteAndShort(tag, nameIdx).putShort(memberIdx);
            key = new Symbol(constantCount++, memberKey);
            put(key);
        }
        return key;
    }

    public Symbol addNameAndType(String name, String desc) {
        // Tag 12: name and descriptor are pooled as UTF-8 entries first, in that order.
        stringKey.set(12, name, desc, null);
        Symbol key = get(stringKey);
        if (key == null) {
            int nameIdx = addUtf8(name);
            int descIdx = addUtf8(desc);
            pool.putByteAndShort(12, nameIdx).putShort(descIdx);
            key = new Symbol(constantCount++, stringKey);
            put(key);
        }
        return key;
    }

    public final Symbol addString(String value) {
        stringKey.set(8, value, null, null);
        Symbol key = get(stringKey);
        if (key == null) {
            pool.putByteAndShort(8, addUtf8(value));
            key = new Symbol(constantCount++, stringKey);
            put(key);
        }
        return key;
    }

    public int addUtf8(String value) {
        intKey.set(1, value, null, null);
        Symbol key = get(intKey);
        if (key == null) {
            pool.putByte(1).putUTF8(value);
            key = new Symbol(constantCount++, intKey);
            put(key);
        }
        return key.index;
    }

    /**
     * Runs after constantCount was already incremented, so the table grows once the count passes
     * threshold: 256 buckets become 513 at count 193, with a new limit of 384.
     */
    public final void put(Symbol entry) {
        Symbol next;
        if (constantCount > threshold) {
            int oldLen = entries.length;
            int newLen = oldLen * 2 + 1;
            Symbol[] newEntries = new Symbol[newLen];
            for (int i = oldLen - 1; i >= 0; i--) {
                // Each chain is re-spread by pushing entries onto the new bucket heads; next is
                // saved first because e.next is then overwritten.
                for (Symbol e = entries[i]; e != null; e = next) {
                    int idx = e.hash % newEntries.length;
                    next = e.next;
                    e.next = newEntries[idx];
                    newEntries[idx] = e;
                }
            }
            entries = newEntries;
            threshold = (int) (newLen * 0.75);
        }
        int idx = entry.hash % entries.length;
        entry.next = entries[idx];
        entries[idx] = entry;
    }

    public byte[] toByteArray() {
        // 24 fixed bytes are magic, version, pool count, access, this, super, interface count,
        // field count, method count and attribute count (4 + 4 + 2·8), plus two per interface
        // index.
        int size = 24 + 2 * interfaceCount;
        int fieldCount = 0;
        for (FieldWriter f = firstField; f != null; f = f.next) {
            fieldCount++;
            size += f.size();
        }
        int methodCount = 0;
        for (MethodWriter m = firstMethod; m != null; m = m.next) {
            methodCount++;
            size += m.size();
        }
        size += pool.length;

        // The version int is written whole after the magic, so its high 16 bits fill minor_version
        // and its low 16 bits major_version; 52 gives minor 0, major 52.
        ByteVector out = new ByteVector(size);
        // class file magic number
        out.putInt(0xCAFEBABE).putInt(version);
        out.putShort(constantCount).putByteArray(pool.data, 0, pool.length);
        // Bits 0x20000 and 0x40000 are cleared before the flags are written as a u2.
        out.putShort(accessFlags & ~0x60000).putShort(nameIndex).putShort(superClassIndex);
        out.putShort(interfaceCount);
        for (int i = 0; i < interfaceCount; i++) {
            out.putShort(interfaceIndices[i]);
        }
        out.putShort(fieldCount);
        for (FieldWriter f = firstField; f != null; f = f.next) {
            f.write(out);
        }
        out.putShort(methodCount);
        for (MethodWriter m = firstMethod; m != null; m = m.next) {
            m.write(out);
        }
        // Zero class-level attributes.
        out.putShort(0);
        return out.data;
    }

    public void visit(int version, int access, String name, String superName, String[] interfaces) {
        this.version = version;
        this.accessFlags = access;
        nameIndex = addClass(name).index;
        this.name = name;
        // A null superclass writes index 0.
        superClassIndex = superName == null ? 0 : addClass(superName).index;
        // Null or empty interfaces leave interfaceCount at zero and the index array unset.
        if (interfaces != null && interfaces.length > 0) {
            interfaceCount = interfaces.length;
            interfaceIndices = new int[interfaceCount];
            for (int i = 0; i < interfaceCount; i++) {
                interfaceIndices[i] = addClass(interfaces[i]).index;
            }
        }
    }

    public ClassWriter(int flags) {}
}
