/*
 * Stand-in for the emulator engine's native library "main" (a host program, not rebuilt): it keeps
 * what PEInterface hands it and prints each value through System.out.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int core_id;
static char rom_file[4096];
static int gamepads[16];
static int gamepad_count;

static void say(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jclass stream = (*env)->GetObjectClass(env, out);
	(*env)->CallVoidMethod(env, out,
		(*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"),
		(*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_talsavia_ptsdk_emu_PEInterface_peSetCoreId(JNIEnv *env, jclass cls, jint id)
{
	char line[64];
	core_id = id;
	snprintf(line, sizeof line, "engine: core id %d", core_id);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_talsavia_ptsdk_emu_PEInterface_peSetRomFile(JNIEnv *env, jclass cls, jstring filename)
{
	char line[4200];
	const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
	snprintf(rom_file, sizeof rom_file, "%s", name);
	(*env)->ReleaseStringUTFChars(env, filename, name);
	snprintf(line, sizeof line, "engine: rom file %s", rom_file);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_talsavia_ptsdk_emu_PEInterface_peSetGamepadStat(JNIEnv *env, jclass cls, jintArray ids)
{
	char line[256] = "engine: gamepads";
	jsize n = (*env)->GetArrayLength(env, ids);
	gamepad_count = n < 16 ? n : 16;
	(*env)->GetIntArrayRegion(env, ids, 0, gamepad_count, gamepads);
	for (int i = 0; i < gamepad_count; i++)
		snprintf(line + strlen(line), sizeof line - strlen(line), " %d", gamepads[i]);
	say(env, line);
}
