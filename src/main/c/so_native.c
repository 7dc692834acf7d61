/*
 * libso_native: the phonetic distance behind utils.NativeLib.
 *
 * A weighted edit distance over Latin-1 bytes, case-insensitive: inserting, deleting or changing
 * a letter costs 10, changing it for a letter that sounds alike (the single-letter pairs of
 * SAOLDatabase's token exchange table) costs 5. 0 is an exact hit; callers keep words under 25.
 */
#include <jni.h>
#include <stdlib.h>

#define EDIT_COST 10
#define ALIKE_COST 5

static const char *const ALIKE[] = {
    "ae", "bp", "cs", "cz", "ck", "dt", "e\xe4", "fv", "gk", "mn", "o\xe5", "qk", "qc",
    "sz", "td", "uy", "vw", "xc", "xk",
};

static unsigned char lower(unsigned char c)
{
    if ((c >= 'A' && c <= 'Z') || (c >= 0xC0 && c <= 0xDE && c != 0xD7))
        return c + 0x20;
    return c;
}

static int change_cost(unsigned char a, unsigned char b)
{
    size_t i;
    if (a == b)
        return 0;
    for (i = 0; i < sizeof ALIKE / sizeof ALIKE[0]; i++) {
        unsigned char x = (unsigned char) ALIKE[i][0], y = (unsigned char) ALIKE[i][1];
        if ((a == x && b == y) || (a == y && b == x))
            return ALIKE_COST;
    }
    return EDIT_COST;
}

static int phondist(const unsigned char *s, int n, const unsigned char *t, int m)
{
    int *row = malloc((m + 1) * sizeof(int));
    int i, j, result;
    for (j = 0; j <= m; j++)
        row[j] = j * EDIT_COST;
    for (i = 1; i <= n; i++) {
        int diagonal = row[0];
        row[0] = i * EDIT_COST;
        for (j = 1; j <= m; j++) {
            int best = diagonal + change_cost(lower(s[i - 1]), lower(t[j - 1]));
            if (row[j] + EDIT_COST < best)
                best = row[j] + EDIT_COST;
            if (row[j - 1] + EDIT_COST < best)
                best = row[j - 1] + EDIT_COST;
            diagonal = row[j];
            row[j] = best;
        }
    }
    result = row[m];
    free(row);
    return result;
}

JNIEXPORT jint JNICALL Java_utils_NativeLib_phondistbytearray(JNIEnv *env, jobject self, jbyteArray word1, jbyteArray word2)
{
    jsize n = (*env)->GetArrayLength(env, word1), m = (*env)->GetArrayLength(env, word2);
    jbyte *s = (*env)->GetByteArrayElements(env, word1, NULL);
    jbyte *t = (*env)->GetByteArrayElements(env, word2, NULL);
    int result = phondist((const unsigned char *) s, n, (const unsigned char *) t, m);
    (*env)->ReleaseByteArrayElements(env, word1, s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, word2, t, JNI_ABORT);
    return result;
}
