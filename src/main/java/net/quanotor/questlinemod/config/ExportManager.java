/*
 * Moves quest packs between the quest config and files on disk. Export saves the config, then
 * writes its raw JSON and a copy of the images folder into the export folder, and also packs both
 * into a zip there. Import takes one zip or JSON file, loads its JSON through
 * QuestlineConfig.loadFromRawJson and saves it, and unpacks any zipped images into the images
 * folder. The two getServer methods read the same JSON and image files back for sending elsewhere.
 */
package net.quanotor.questlinemod.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ExportManager {

    /**
     * Relative paths, so they resolve against the process working directory.
     */
    public static final Path CONFIG_DIR = Path.of("config", "questlinemod");
    public static final Path EXPORT_DIR = CONFIG_DIR.resolve("questexport");
    public static final Path EXPORT_IMAGES_DIR = EXPORT_DIR.resolve("images");

    /**
     * Exporta questline.json y las imágenes a la carpeta de exportación y crea además questpack.zip.
     * Devuelve la ruta absoluta de la carpeta de exportación.
     */
    public static String exportQuestpack() {
        try {
            // Asegurar carpetas base
            if (!Files.exists(EXPORT_DIR)) {
                Files.createDirectories(EXPORT_DIR);
            }
            if (!Files.exists(EXPORT_IMAGES_DIR)) {
                Files.createDirectories(EXPORT_IMAGES_DIR);
            }

            // 1. Antes de exportar, guardar los datos actuales
            QuestlineConfig.saveData();

            // 2. Obtener la estructura del JSON actual
            String jsonContent = QuestlineConfig.getRawJson();

            // 3. Escribir el archivo questline.json en el directorio del questpack externo
            Path targetJson = EXPORT_DIR.resolve("questline.json");
            // The text comes from getRawJson after saveData, and is written with
            // Files.writeString's default charset, UTF-8.
            Files.writeString(targetJson, jsonContent);

            // 4. Copiar todas las texturas/imágenes
            Path sourceImagesDir = QuestlineConfig.IMAGES_DIR;
            if (Files.exists(sourceImagesDir)) {
                try (Stream<Path> stream = Files.list(sourceImagesDir)) {
                    // Files.list covers only the top level of the images folder. Subfolders are
                    // skipped, so their images are not exported. The same holds for the zip below.
                    stream.filter(p -> !Files.isDirectory(p))
                            .forEach(file -> {
                                try {
                                    // A file that fails to copy is logged and skipped, and export
                                    // goes on with the rest.
                                    Files.copy(file, EXPORT_IMAGES_DIR.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });
                }
            }

            // 5. Crear zip alternativo (.zip)
            Path zipFile = EXPORT_DIR.resolve("questpack.zip");
            // The zip is rebuilt from the source folders, not from the copies above, and it
            // overwrites any earlier questpack.zip.
            try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zipFile))) {
                // Escribir el json
                ZipEntry jsonEntry = new ZipEntry("questline.json");
                zos.putNextEntry(jsonEntry);
                zos.write(jsonContent.getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();

                // Añadir imágenes
                if (Files.exists(sourceImagesDir)) {
                    try (Stream<Path> stream = Files.list(sourceImagesDir)) {
                        stream.filter(p -> !Files.isDirectory(p))
                                .forEach(file -> {
                                    try {
                                        // Entry names match the layout importZip looks for:
                                        // "questline.json" at the root and images under "images/".
                                        ZipEntry imgEntry = new ZipEntry("images/" + file.getFileName().toString());
                                        zos.putNextEntry(imgEntry);
                                        Files.copy(file, zos);
                                        zos.closeEntry();
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                });
                    }
                }
            }

            // Abrir el explorador de Windows dirigiéndolo a la carpeta exportada
            try {
                // The folder is opened only when os.name contains "win", and any failure to start
                // the process is ignored.
                if (System.getProperty("os.name").toLowerCase().contains("win")) {
                    new ProcessBuilder("explorer.exe", EXPORT_DIR.toAbsolutePath().toString()).start();
                }
            } catch (Throwable ignored) {
            }

            return EXPORT_DIR.toAbsolutePath().toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The same path is returned on failure as on success, so the return value alone does
            // not show whether export worked.
            return EXPORT_DIR.toAbsolutePath().toString();
        }
    }

    /**
     * Busca archivos .zip y .json importables en las carpetas de exportación y configuración.
     */
    public static List<Path> getImportableFiles() {
        List<Path> files = new ArrayList<>();
        try {
            // 1. Escanear config/questlinemod/questexport
            if (Files.exists(EXPORT_DIR)) {
                try (Stream<Path> stream = Files.list(EXPORT_DIR)) {
                    // Only lowercase ".zip" and ".json" names are listed, though importQuestpack
                    // would accept any case. Export-folder files come first in the result.
                    stream.filter(p -> !Files.isDirectory(p))
                            .filter(p -> p.toString().endsWith(".zip") || p.toString().endsWith(".json"))
                            .forEach(files::add);
                }
            }
            // 2. Escanear config/questlinemod
            if (Files.exists(CONFIG_DIR)) {
                try (Stream<Path> stream = Files.list(CONFIG_DIR)) {
                    stream.filter(p -> !Files.isDirectory(p))
                            .filter(p -> p.toString().endsWith(".zip") || p.toString().endsWith(".json"))
                            .filter(p -> !files.contains(p))
                            .forEach(files::add);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Importa un questpack desde un Path dado (ya sea ZIP o JSON)
     */
    public static boolean importQuestpack(Path file) {
        if (file == null || !Files.exists(file)) return false;
        // Lowercasing makes the extension test ignore case, for example "Pack.ZIP" goes to
        // importZip.
        String fileName = file.getFileName().toString().toLowerCase();

        if (fileName.endsWith(".zip")) {
            return importZip(file);
        } else if (fileName.endsWith(".json")) {
            return importJson(file);
        }
        return false;
    }

    private static boolean importZip(Path zipFile) {
        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(zipFile))) {
            ZipEntry entry;
            String jsonContent = null;

            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                // The root name is matched ignoring case, and any entry ending in
                // "/questline.json" also matches. If several match, the last one read wins.
                if (entryName.equalsIgnoreCase("questline.json") || entryName.endsWith("/questline.json")) {
                    jsonContent = new String(zis.readAllBytes(), StandardCharsets.UTF_8);
                } else if (entryName.startsWith("images/") && !entry.isDirectory()) {
                    // Subfolders are flattened. Example: "images/icons/a.png" is written as
                    // "a.png" and overwrites any file of that name.
                    String imgName = Path.of(entryName).getFileName().toString();
                    if (!Files.exists(QuestlineConfig.IMAGES_DIR)) {
                        Files.createDirectories(QuestlineConfig.IMAGES_DIR);
                    }
                    Path targetImg = QuestlineConfig.IMAGES_DIR.resolve(imgName);
                    // Images are written as they are read, so they stay on disk even if the method
                    // then returns false for lack of JSON.
                    Files.write(targetImg, zis.readAllBytes());
                }
                zis.closeEntry();
            }

            // The config is changed only after the whole zip has been read and JSON was found.
            if (jsonContent == null || jsonContent.isBlank()) return false;

            // Cargar y guardar los datos importados
            QuestlineConfig.loadFromRawJson(jsonContent);
            QuestlineConfig.saveData();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean importJson(Path jsonFile) {
        try {
            String content = Files.readString(jsonFile, StandardCharsets.UTF_8);
            // An empty or whitespace-only file is rejected before the loaded config is replaced.
            if (content == null || content.isBlank()) return false;

            // Reemplazar la misión cargada
            QuestlineConfig.loadFromRawJson(content);
            QuestlineConfig.saveData();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Obtiene los datos del JSON actual para empaquetar.
     */
    public static String getServerQuestJson() {
        return QuestlineConfig.getRawJson();
    }

    /**
     * Obtiene el mapa de imágenes del servidor.
     */
    public static Map<String, byte[]> getServerImages() {
        Map<String, byte[]> imageMap = new HashMap<>();
        // The export images folder wins if it exists, even if it is empty, and the live images
        // folder is then not read. Map keys are bare file names, and unreadable files are left
        // out.
        Path dirToRead = Files.exists(EXPORT_IMAGES_DIR) ? EXPORT_IMAGES_DIR : QuestlineConfig.IMAGES_DIR;
        if (Files.exists(dirToRead)) {
            try (Stream<Path> stream = Files.list(dirToRead)) {
                stream.filter(p -> !Files.isDirectory(p))
                        .forEach(file -> {
                            try {
                                byte[] bytes = Files.readAllBytes(file);
                                imageMap.put(file.getFileName().toString(), bytes);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageMap;
    }
}
